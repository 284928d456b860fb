/*
 * Holds a person's id, name and phone as plain strings; ContactListActivity fills only name and
 * phone, with the phone reduced to digits.
 */
package com.privelin.dzfp.bean;

/**
 * One person of a company.
 */
public class EcuserBean {
	String id;
	String name;
	String phone;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
