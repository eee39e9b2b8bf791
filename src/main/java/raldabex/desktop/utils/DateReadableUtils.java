/*
 * Formats dates for display as day.month.year, optionally with time, using SimpleDateFormat and
 * therefore the JVM's default time zone, unlike DateUtils, which always uses UTC.
 */
package raldabex.desktop.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateReadableUtils {
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
	private static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	private static final DateFormat DATE_TIME_FORMAT_NO_SECS = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	
	public static String dateToString(Date d) {
		return DATE_FORMAT.format(d);
	}
	
	public static String dateTimeToString(Date d) {
		return DATE_TIME_FORMAT.format(d);
	}
	
	public static String dateTimeWithoutSecondToString(Date d) {
		return DATE_TIME_FORMAT_NO_SECS.format(d);
	}
}
