/*
 * Formats timestamps given in seconds as date and time strings, one fixed pattern per method, in
 * the device's default time zone. Each method builds a new SimpleDateFormat, stores it in the
 * shared static df and formats with it at once. getCurrentTime reads the clock instead of taking
 * an argument.
 */
package com.daltavik.android.officeasy.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("all")
public class DateUtil {
	/**
	 * Reassigned on every call; no method reads a value left over from an earlier call.
	 */
	private static DateFormat df;

	/*
	 * 获取当前时间,格式为yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime() {
		// HH is the 24-hour clock, and every field is zero-padded, so a one-digit month prints as
		// 01.
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());// 获取当前时间
		return df.format(date);
	}
	/*
	 * 将时间戳(秒为单位)转换为字符串日期格式HH:mm  M月dd日
	 */
	public static String getDateForDiscovery(double times) {
		// M prints the month without padding while dd pads the day, so a single-digit month shows
		// as one digit.
		df = new SimpleDateFormat("HH:mm  M月dd日");
		// Input is in seconds and is multiplied by 1000 to get milliseconds. A double keeps every
		// digit of a ten-digit second timestamp.
		long lt = (long)(times*1000);
		Date date = new Date(lt);
		return df.format(date);
	}

	/*
	 * 将时间戳(秒为单位)转换为字符串日期格式M月dd日  HH:mm
	 */
	public static String getDateForDiscovery2(double times) {
		df = new SimpleDateFormat("M月dd日  HH:mm");
		// The cast truncates toward zero, so 1.9996 s becomes 1999 ms and any part below a
		// millisecond is dropped.
		long lt = (long)(times*1000);
		Date date = new Date(lt);
		return df.format(date);
	}


	/*
	 * 将时间戳(秒为单位)转换为字符串日期格式yyyy-MM-dd HH:mm
	 */
	public static String getDateForNewActivity(long times) {
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The long variants multiply in long arithmetic, so whole seconds convert exactly, but
		// they cannot take fractional seconds the way the double variants do.
		long lt = times*1000;
		Date date = new Date(lt);
		return df.format(date);
	}


	/*
	 * 将时间戳(秒为单位)转换为字符串日期格式yyyy.MM.dd
	 */
	public static String getDateForBannerActivity(long times) {
		df = new SimpleDateFormat("yyyy.MM.dd");
		long lt = times*1000;
		Date date = new Date(lt);
		return df.format(date);
	}


	/*
	 * 将时间戳(秒为单位)转换为字符串日期格式yyyy.MM.dd   HH:mm
	 */
	public static String getDateForInvoice(double times) {
		df = new SimpleDateFormat("yyyy.MM.dd   HH:mm");
		long lt = (long)(times*1000);
		Date date = new Date(lt);
		return df.format(date);
	}
	/*
	 * 将时间戳(秒为单位)转换为字符串日期格式yyyy.MM.dd
	 */
	public static String getDateForInfo(double times) {
		df = new SimpleDateFormat("yyyy.MM.dd");
		long lt = (long)(times*1000);
		Date date = new Date(lt);
		return df.format(date);
	}


	/*
	 * 将时间戳(秒为单位)转换为字符串日期格式yyyy年MM月dd日
	 */
	public static String getDateForActivityList(long times) {
		// Uses the same conversion as the other long variants, with the literal characters 年, 月
		// and 日 between zero-padded fields.
		df = new SimpleDateFormat("yyyy年MM月dd日");
		long lt = times*1000;
		Date date = new Date(lt);
		return df.format(date);
	}

	/*
	 * 将时间戳(秒为单位)转换为字符串日期格式 MM-dd
	 */
	public static String getDateForActivityItemCreatedTime(double times) {
		// Shows only month and day, so the year of the timestamp is not shown.
		df = new SimpleDateFormat("MM-dd");
		long lt = (long)(times*1000);
		Date date = new Date(lt);
		return df.format(date);
	}


	/*
	 * 将时间戳(秒为单位)转换为字符串日期格式 yyyy-MM-dd HH:mm
	 */
	public static String getDateForActivityItemStartEndTime(long times) {
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long lt = times*1000;
		Date date = new Date(lt);
		return df.format(date);
	}
	/*
	 * 将时间戳(秒为单位)转换为字符串日期格式 yyyy年MM月dd日 HH:mm
	 */
	public static String getDateForActivityItemStatus(long times) {
		df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		long lt = times*1000;
		Date date = new Date(lt);
		return df.format(date);
	}


	/*
	 * 将时间戳(秒为单位)转换为字符串日期格式MM-dd
	 */
	public static String getDateToMMdd(double times) {
		// Uses the same pattern as getDateForActivityItemCreatedTime, so both return the same text
		// for the same input.
		df = new SimpleDateFormat("MM-dd");
		long lt = (long)(times*1000);
		Date date = new Date(lt);
		return df.format(date);
	}

	/*
	 * 将时间戳(秒为单位)转换为字符串日期格式MM/dd
	 */
	public static String getDateToMMdd2(double times) {
		df = new SimpleDateFormat("MM/dd");
		long lt = (long)(times*1000);
		Date date = new Date(lt);
		return df.format(date);
	}

	/*
	 * 将时间戳(秒为单位)转换为字符串日期格式yyyy-MM-dd HH:mm
	 */
	public static String getDateToyyyyMMddHHmm(double times) {
		// Uses the same pattern as getDateForNewActivity and getDateForActivityItemStartEndTime,
		// so for whole seconds all three give the same text.
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long lt = (long)(times*1000);
		Date date = new Date(lt);
		return df.format(date);
	}
	/*
	 * 将时间戳(秒为单位)转换为字符串日期格式yyyy-MM-dd
	 */
	public static String getDateToyyyyMMdd(double times) {
		df = new SimpleDateFormat("yyyy-MM-dd");
		long lt = (long)(times*1000);
		Date date = new Date(lt);
		return df.format(date);
	}
	/*
	 * 将时间戳(秒为单位)转换为字符串日期格式HH:mm
	 */
	public static String getDateToHHmm(double times) {
		df = new SimpleDateFormat("HH:mm");
		long lt = (long)(times*1000);
		Date date = new Date(lt);
		return df.format(date);
	}

}
