package com.xs.portfolio.util;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date text used on the wire and on screen. Parsers return null for text they cannot read.
 */
public class DateUtil {

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String formatTime(Time time) {
		return format(time, "HH:mm:ss");
	}

	public static String formatDate(java.sql.Date date) {
		return format(date, "yyyy-MM-dd");
	}

	public static String formatSDate(Date date) {
		return format(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static String formatSDateCN(Date date) {
		return format(date, "yyyy年MM月dd日 HH:mm");
	}

	private static Date parse(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * "yyyy-MM-dd"; a birth date.
	 */
	public static Date parseToDate(String text) {
		return parse(text, "yyyy-MM-dd");
	}

	/**
	 * "yyyy-MM-dd HH:mm", seconds after it ignored.
	 */
	public static Date toDateTime(String text) {
		return parse(text, "yyyy-MM-dd HH:mm");
	}

	public static Date getDate(String text) {
		return toDateTime(text);
	}

	/**
	 * Now moved by days (negative for before), in pattern.
	 */
	public static String DateBefAft(int days, String pattern) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, days);
		return format(cal.getTime(), pattern);
	}

	/**
	 * "刚刚", "5分钟前", "3小时前", "2天前" up to a week, then the date.
	 */
	public static String friendlyTime(Date date) {
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		} else if (minutes < 7 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		return format(date, "yyyy-MM-dd");
	}

	/**
	 * Time left, e.g. 90061000 gives "1天01时01分01秒"; a negative span reads as 0.
	 */
	public static String formatSurplusTime(long millis) {
		long s = Math.max(millis, 0) / 1000;
		return String.format("%d天%02d时%02d分%02d秒", s / 86400, s / 3600 % 24, s / 60 % 60, s % 60);
	}

	/**
	 * Time left as hours:minutes:seconds for list rows, e.g. 90061000 gives "25:01:01".
	 */
	public static String formatSurplusTime_(long millis) {
		long s = Math.max(millis, 0) / 1000;
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}
}
