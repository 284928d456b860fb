/*
 * Mutable holder for eight string fields, each read and written through a plain getter and setter
 * pair. Nothing is validated, converted or defaulted, so every field stays null until its setter
 * runs.
 */
package com.privelin.dzfp.bean;

public class ComContentBean {
	
	/**
	 * The fields have package-private access, so other classes in this package can read and write
	 * them directly without the accessors.
	 */
	String dh;
	String gsdz;
	String khh;
	String yhzh;
	String gsdzdh;
	String gsmc;
	String gsyhzh;
	String nsrsbh;



	public String getDh() {
		return dh;
	}

	public void setDh(String dh) {
		this.dh = dh;
	}

	public String getGsdz() {
		return gsdz;
	}

	public void setGsdz(String gsdz) {
		this.gsdz = gsdz;
	}

	public String getKhh() {
		return khh;
	}

	public void setKhh(String khh) {
		this.khh = khh;
	}

	public String getYhzh() {
		return yhzh;
	}

	public void setYhzh(String yhzh) {
		this.yhzh = yhzh;
	}

	public String getGsdzdh() {
		return gsdzdh;
	}

	public void setGsdzdh(String gsdzdh) {
		this.gsdzdh = gsdzdh;
	}

	public String getGsmc() {
		return gsmc;
	}

	public void setGsmc(String gsmc) {
		this.gsmc = gsmc;
	}

	public String getGsyhzh() {
		return gsyhzh;
	}

	public void setGsyhzh(String gsyhzh) {
		this.gsyhzh = gsyhzh;
	}

	public String getNsrsbh() {
		return nsrsbh;
	}

	public void setNsrsbh(String nsrsbh) {
		this.nsrsbh = nsrsbh;
	}

  
	

}
