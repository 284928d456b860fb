/*
 * Two package-private string fields, with no accessors or methods.
 */
package com.privelin.dzfp.help;

public class MineInfo {


	String userName;
	String phone;





}
