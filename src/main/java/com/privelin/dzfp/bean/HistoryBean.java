/*
 * Mutable holder for five string fields with matching getters and setters. Nothing is checked or
 * converted, and each field stays null until it is set.
 */
package com.privelin.dzfp.bean;

public class HistoryBean {
	String inoviceNum;
	
	
	String time;
	String classfiy;
	/**
	 * Held as a String, not a boolean, so the accessors store whatever text is passed in.
	 */
	String haslook;
	public String getInoviceNum() {
		return inoviceNum;
	}
	public String getTime() {
		return time;
	}
	public String getClassfiy() {
		return classfiy;
	}
	public void setClassfiy(String classfiy) {
		this.classfiy = classfiy;
	}
	public String getHaslook() {
		return haslook;
	}
	public void setHaslook(String haslook) {
		this.haslook = haslook;
	}
	String buyer;
	public String getBuyer() {
		return buyer;
	}
	public void setInoviceNum(String inoviceNum) {
		this.inoviceNum = inoviceNum;
	}
	
	
	public void setBuyer(String buyer) {
		this.buyer = buyer;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
}
