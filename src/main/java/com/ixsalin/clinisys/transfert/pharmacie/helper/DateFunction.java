package com.ixsalin.clinisys.transfert.pharmacie.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates as the screens show and type them: dd/MM/yyyy in the device's time zone.
 */
public class DateFunction
{
	private static SimpleDateFormat format() {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		format.setLenient(false);
		return format;
	}

	public static String getDate(Long ms) {
		return format().format(new Date(ms));
	}

	public static String getDateString(Calendar calendar) {
		return format().format(calendar.getTime());
	}

	public static Calendar getDateCalender(String date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(convertStringToTimestamp(date));
		return calendar;
	}

	/**
	 * Midnight of that day in milliseconds, or 0 for text that is not a date.
	 */
	public static long convertStringToTimestamp(String date) {
		try {
			return format().parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	public static boolean isDateValid(String date) {
		try {
			return date.matches("\\d{2}/\\d{2}/\\d{4}") && format().parse(date) != null;
		} catch (ParseException e) {
			return false;
		}
	}

	public static Date getDateFromTimeStamp(Long ms) {
		return new Date(ms);
	}
}
