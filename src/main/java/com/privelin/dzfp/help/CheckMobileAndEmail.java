package com.privelin.dzfp.help;

public class CheckMobileAndEmail {

	/**
	 * A mobile number has 11 digits and starts with 1.
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles.matches("1\\d{10}");
	}

	public static boolean checkEmail(String email) {
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}
}
