package com.privelin.dzfp.bean;

/**
 * One company of the user: qyyhid holds the admin flag ("1" admin), custinfo the company id.
 */
public class EcuInfoBean {
	String qyyhid;
	String ecuName;
	String userid;
	String custinfo;

	public String getQyyhid() {
		return qyyhid;
	}

	public void setQyyhid(String qyyhid) {
		this.qyyhid = qyyhid;
	}

	public String getEcuName() {
		return ecuName;
	}

	public void setEcuName(String ecuName) {
		this.ecuName = ecuName;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getCustinfo() {
		return custinfo;
	}

	public void setCustinfo(String custinfo) {
		this.custinfo = custinfo;
	}
}
