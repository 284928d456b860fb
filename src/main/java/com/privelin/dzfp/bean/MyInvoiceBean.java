/*
 * Mutable holder with private fields and plain getter and setter pairs. Nothing is validated, so
 * each String field starts as null and jshj starts at zero.
 */
package com.privelin.dzfp.bean;

public class MyInvoiceBean {
	private String id;
	/**
	 * This is the only field that is not a String. Because it is an int, an unset value reads as 0
	 * rather than null, and a fractional value cannot be stored.
	 */
	private int jshj;
	private String kprq;
	private String bdurl;
	private String fpdm;
	private String fphm;
	private String jym;
	/**
	 * url and bdurl are independent fields with their own accessors, so setting one leaves the
	 * other unchanged.
	 */
	private String url;
	private String xhdwsbh;
	private String companyname;
	private String fpzt;
	private String kpsj;
	private String ghdwmc;
	private String zyspmc;
	
	/**
	 * Declared apart from the other fields. Its accessors, like all those below, come in
	 * setter-then-getter order.
	 */
	private String fplx;
	public void setFplx(String fplx) {
		this.fplx = fplx;
	}
	
	public String getFplx() {
		return fplx;
	}
	
	public void setZyspmc(String zyspmc) {
		this.zyspmc = zyspmc;
	}
	
	public String getZyspmc() {
		return zyspmc;
	}
	
	public void setGhdwmc(String ghdwmc) {
		this.ghdwmc = ghdwmc;
	}
	
	public String getGhdwmc() {
		return ghdwmc;
	}
	
	public void setKpsj(String kpsj) {
		this.kpsj = kpsj;
	}
	
	public String getKpsj() {
		return kpsj;
	}
	
	public void setFpzt(String fpzt) {
		this.fpzt = fpzt;
	}
	
	public String getFpzt() {
		return fpzt;
	}
	
	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}
	
	public String getCompanyname() {
		return companyname;
	}
	
	public void setXhdwsbh(String xhdwsbh) {
		this.xhdwsbh = xhdwsbh;
	}
	
	public String getXhdwsbh() {
		return xhdwsbh;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
	}
	/**
	 * id is a String here, while Inovice keeps its id as an int, so a value moved between the two
	 * classes must be converted.
	 */
	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}
	public void setJym(String jym) {
		this.jym = jym;
	}
	public String getJym() {
		return jym;
	}
	public void setFphm(String fphm) {
		this.fphm = fphm;
	}
	public String getFphm() {
		return fphm;
	}
	public void setFpdm(String fpdm) {
		this.fpdm = fpdm;
	}
	public String getFpdm() {
		return fpdm;
	}
	public void setBdurl(String bdurl) {
		this.bdurl = bdurl;
	}
	public String getBdurl() {
		return bdurl;
	}
	public void setJshj(int jshj) {
		this.jshj = jshj;
	}
	public int getJshj() {
		return jshj;
	}
	public void setKprq(String kprq) {
		this.kprq = kprq;
	}
	public String getKprq() {
		return kprq;
	}
}
