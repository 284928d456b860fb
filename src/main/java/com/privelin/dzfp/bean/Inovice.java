/*
 * Public-field record for one stored row. Most field names match the columns DBManager reads and
 * writes, and DBManager fills it field by field through the no-argument constructor.
 */
package com.privelin.dzfp.bean;

public class Inovice {
	public int id;
	public String Inovice_code;
	public String Inovice_num;
	public double Price;
	public String Payee;
	public String PayName;
	public String time;
	public String DownUrl;
	public String IsFirst;
	public String Classfiy;

	public Inovice(){}
	/**
	 * The argument order differs from the field order: payname comes before payee, and time comes
	 * before code and number.
	 */
	public Inovice(int id, String payname, String payee, double price,
			String time, String inovice_code, String inovice_num,
			String downUrl, String isFirst, String classfiy) {
		super();
		this.id = id;
		Inovice_num = inovice_num;
		Inovice_code = inovice_code;
		this.time = time;
		Price = price;
		Payee = payee;
		PayName = payname;
		DownUrl = downUrl;
		Classfiy = classfiy;
		IsFirst = isFirst;

	}
}
