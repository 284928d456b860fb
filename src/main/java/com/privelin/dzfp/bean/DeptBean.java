/*
 * Holds a department's id and name as plain strings, with getters and setters and no checks.
 */
package com.privelin.dzfp.bean;

/**
 * One department of a company.
 */
public class DeptBean {
	String deptid;
	String deptname;

	public String getDeptid() {
		return deptid;
	}

	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}
}
