package com.privelin.dzfp.help;

import com.privelin.dzfp.MyApplication;

/**
 * Server addresses. The host is the one saved on the server address screen (MyApplication.ip)
 * when there is one, else the default host; load() builds them again after a change.
 */
public class MineUrl {
	public static String newHead, newHeads, Appurlhead;
	public static String perLogin, perRegister, updatepasswd;
	public static String findQYUser, getMyFP, getFPInfo, getEntInfo;

	static {
		load();
	}

	public static void load() {
		String head = "http://" + (MyApplication.saveIp ? MyApplication.ip : "www.einvoice.example") + "/test/wxfp/";
		newHead = head + "app/newHead.do";
		newHeads = head + "app/newHeads.do";
		Appurlhead = head + "app/appurl.do";
		perLogin = head + "page/perLogin.do";
		perRegister = head + "page/perRegister.do";
		updatepasswd = head + "page/updatepasswd.do";
		findQYUser = head + "page/findQYUser.do";
		getMyFP = head + "page/getMyFP.do";
		getFPInfo = head + "page/getFPInfo.do";
		getEntInfo = head + "page/getEntInfo.do";
	}
}
