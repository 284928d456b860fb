/*
 * Reparses a date string in yyyyMMdd form into the given pattern. A string that fails to parse
 * prints its stack trace and yields null.
 */
package com.privelin.dzfp.help;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String formatDate(String date,String format) {

		String resultDate=null;
		SimpleDateFormat oldSdf = new SimpleDateFormat("yyyyMMdd");
		try {
			Date olddate = oldSdf.parse(date);
			SimpleDateFormat newSdf = new SimpleDateFormat(format);
			resultDate = newSdf.format(olddate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return resultDate;

	}

}
