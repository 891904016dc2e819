/*
 * Converts a few Chinese relative-date phrases into yyyy/MM/dd text from the current time; ranges
 * come back as start and end joined by a hyphen, and any other phrase yields null.
 */
package com.eltanix.analysis;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils {

	private static SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
	private static Calendar date;

	public static String convertDate(String text) {
		date = Calendar.getInstance();
		if (text.equals("今天")) {
			return df.format(date.getTime());
		} else if (text.equals("明天")) {
			date.add(Calendar.DATE, 1);
			return df.format(date.getTime());
		} else if (text.equals("后天")) {
			date.add(Calendar.DATE, 2);
			return df.format(date.getTime());
		} else if (text.equals("未来三天")) {
			// The three days include today, so the end is two days on; the week likewise ends six
			// days on.
			String today = df.format(date.getTime());
			date.add(Calendar.DATE, 2);
			return today + "-" + df.format(date.getTime());
		} else if (text.equals("未来一周")) {
			String today = df.format(date.getTime());
			date.add(Calendar.DATE, 6);
			return today + "-" + df.format(date.getTime());
		}
		return null;
	}
}
