/*
 * Converts between Date, ZonedDateTime and ISO-like text, always in UTC. The formatters carry the
 * UTC zone, so formatting converts any input to UTC first, and parsing attaches UTC because the
 * trailing Z in the patterns is a literal character. Date-only values are midnight UTC, and the
 * parseAny methods try several patterns in turn.
 */
package raldabex.desktop.utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class DateUtils {
	/**
	 * "Z" yields the UTC offset, not a named region.
	 */
	public static final ZoneId GMT = ZoneId.of("Z");
	private static final DateTimeFormatter dateFormat, dateTimeFormat, dateTimeMillisFormat;
	static {
		dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(GMT);
		dateTimeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(GMT);
		dateTimeMillisFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(GMT);
		
	}
	
	public static String dateToString(Date d) {
		ZonedDateTime zdt = dateToZoned(d);
		
		return dateToString(zdt);
	}

	public static String dateToString(ZonedDateTime zdt) {
		return dateFormat.format(zdt);
	}
	
	public static Date stringToDate(String s) {
		LocalDate local = LocalDate.parse(s, dateFormat);
		// Date-only text always maps to midnight UTC of that day.
		ZonedDateTime zdt = local.atStartOfDay(GMT);
		
		return zonedToDate(zdt);
	}

	
	public static String dateTimeToString(Date d) {
		ZonedDateTime zdt = dateToZoned(d);
		
		return dateTimeToString(zdt);
	}
	
	public static String dateTimeToString(ZonedDateTime zdt) {
		return dateTimeFormat.format(zdt);
	}
	
	private static Date stringToDateTime(String s) {
		ZonedDateTime zdt = ZonedDateTime.parse(s, dateTimeFormat);
		
		return zonedToDate(zdt);
	}

	private static Date stringToDateTimeMillis(String s) {
		ZonedDateTime zdt = ZonedDateTime.parse(s, dateTimeMillisFormat);
		
		return zonedToDate(zdt);
	}

	
	public static Date now() {
		return zonedToDate(ZonedDateTime.now(GMT));
	}
	
	public static ZonedDateTime nowZoned() {
		return ZonedDateTime.now(GMT);
	}
	
	public static Date zonedToDate(ZonedDateTime zdt) {
		Instant ins = zdt.toInstant();
		return Date.from(ins);
	}

	public static ZonedDateTime dateToZoned(Date d) {
		Instant ins = Instant.ofEpochMilli(d.getTime());
		return ZonedDateTime.ofInstant(ins, GMT);
	}
	
	/**
	 * @param d Data do skonwertowania
	 * @return Data we wspólnej strefie czasowej z datą wyzerowaną.
	 */
	public static Date onlyDate(Date d) {
		// Round-trips through date-only text, so the result is midnight UTC of the day the instant
		// falls on in UTC.
		String s = dateToString(d);
		return stringToDate(s);
	}
	
	public static ZonedDateTime onlyDate(ZonedDateTime zdt) {
		// The formatter converts to UTC first. For example, 01:00 at +02:00 is 23:00 UTC the day
		// before, so the result is midnight UTC of that earlier day, in the UTC zone.
		String s = dateToString(zdt);
		Date d = stringToDate(s);
		return dateToZoned(d);
	}
	
	
	/**
	 * Tries the pattern with milliseconds, then the one with seconds, then date-only; null and a
	 * printed trace come only when all three fail.
	 */
	public static Date parseAnyDateOrDateTime(String s) {
		Date ret = null;
		try {
			ret = stringToDateTimeMillis(s);
		} catch (Exception e1) {
			try {
				ret = stringToDateTime(s);
			} catch (Exception e2) {
					try {					
						ret = stringToDate(s);
					} catch (Exception e3) {
						e3.printStackTrace();
						return null;
					}
			}
		}
		
		return ret;
	}
	
	public static Date parseAnyDate(String s) {
		Date d = parseAnyDateOrDateTime(s);
		if (d != null) {
			// Truncates any parsed time to midnight UTC.
			d = onlyDate(d);
		}
		return d;
	}

	/**
	 * Accepts only the two date-time patterns, seconds first; date-only text returns null without
	 * a printed trace.
	 */
	public static Date parseAnyDateTime(String s) {
		Date ret = null;
		try {
			ret = stringToDateTime(s);
		} catch (Exception e1) {
			try {
				ret = stringToDateTimeMillis(s);
			} catch (Exception e2) {
				return null;
			}
		}
		
		return ret;
	}
}
