/*
 * Date helpers built on Calendar and SimpleDateFormat in the default time zone. getPreTime and
 * getNextTime snap a time down or up onto a grid of group hours counted from midnight, and
 * getRangeTime lists the grid points between the two snapped ends. The other methods parse or
 * format strings, returning null or an empty string on missing input. getShareTime builds a
 * relative label from getDateFromDateTime and getNowTimestamp.
 */
package com.datastax.util.lang;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期格式转换
 * 
 */
public class DateUtil {

	public static void main(String[] args) {
		Date endDate = new Date();

		Calendar c = Calendar.getInstance();
		c.setTime(endDate);
		c.add(Calendar.DAY_OF_MONTH, -3);
		Date startDate = c.getTime();

		System.out.println(startDate.before(endDate));
		List<Date> ranges = getRangeTime(startDate, endDate, 3);
		for (Date date : ranges) {
			System.out.println(date);
		}
	}

	/**
	 * Truncates to the hour, then steps back by hour % group: 14:37 with group 3 gives 14 % 3 = 2
	 * and so 12:00. A zero group throws on the modulo.
	 */
	public static Date getPreTime(Date date, int group) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.MINUTE, 0);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int distance = hour % group;
		c.add(Calendar.HOUR_OF_DAY, -distance);
		return c.getTime();
	}

	/**
	 * Always moves forward, by group - hour % group hours: 14:37 with group 3 gives 15:00, while
	 * 15:20 takes a full step to 18:00, and 23:10 with group 5 reaches 01:00 the next day.
	 */
	public static Date getNextTime(Date date, int group) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.MINUTE, 0);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int distance = group - hour % group;
		c.add(Calendar.HOUR_OF_DAY, distance);
		return c.getTime();
	}

	/**
	 * 按group小时分割开始到结束的时间列表
	 * 
	 * @param startDate
	 * @param endDate
	 * @param group
	 * @return
	 */
	public static List<Date> getRangeTime(Date startDate, Date endDate, int group) {

		// Both snapped ends are included: 10:20 to 16:05 with group 3 yields 09:00, 12:00, 15:00
		// and 18:00. Each point is added to the snapped start afresh, and the list always holds at
		// least the snapped start.
		List<Date> range = new ArrayList<Date>();

		// 根据group调整开始结束时间
		startDate = getPreTime(startDate, group);
		endDate = getNextTime(endDate, group);

		// 根据group分割时间列表
		for (int i = 0; i < (Integer.MAX_VALUE); i++) {
			Calendar c = Calendar.getInstance();
			c.setTime(startDate);
			c.add(Calendar.HOUR, i * group);
			range.add(c.getTime());
			// Stops at the first step at or after endDate, which the grid need not hit exactly
			// (group not dividing 24 across midnight, or a daylight-saving shift).
			if (!c.getTime().before(endDate)) {
				break;
			}
		}

		return range;

	}

	/**
	 * 字符串转换成日期，失败返回null
	 * 
	 * @param dateStr
	 * @param format
	 * @return
	 */
	public static Date strToDate(String dateStr, String format) {
		Date date = null;
		if (dateStr == null || dateStr.equals("")) {
			return date;
		}

		// parse matches from the start of the string and ignores trailing text; on failure the
		// trace is printed and null is returned.
		DateFormat df = new SimpleDateFormat(format);
		try {
			date = df.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static Date strToDate(String dateStr) {
		Date date = null;
		if (dateStr == null || dateStr.equals("")) {
			return date;
		}
		// Only a date with one- or two-digit month and day, optionally followed by a space and an
		// hour, is padded and parsed; any other shape prints a message and returns null.
		if (dateStr.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
			dateStr += " 00:00";
		} else if (dateStr.matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}")) {
			dateStr += ":00";
		} else {
			System.out.println(dateStr + " 格式不正确");
			return null;
		}

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:ss");
		try {
			date = df.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String dateToStr(Date date, String format) {

		return date == null ? "" : new SimpleDateFormat(format).format(date);
	}

	public static String dateToStr(Date date) {
		return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public static String getCurrentDate() {
		DateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		return f.format(Calendar.getInstance().getTime());
	}

	public static String getPrintDate() {
		String printDate = "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Calendar.MONTH counts from zero, hence the +1; numbers are not zero padded.
		printDate += calendar.get(Calendar.YEAR) + "年";
		printDate += (calendar.get(Calendar.MONTH) + 1) + "月";
		printDate += calendar.get(Calendar.DAY_OF_MONTH) + "日";
		return printDate;
	}

	/**
	 * 返回Timestamp的字符串，格式yyyy年MM月dd日 HH:mm
	 * 
	 * @param dateTime
	 * @return
	 */
	public static String getDateFromDateTime(Timestamp dateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		return sdf.format(dateTime).toString();
	}

	/**
	 * 获取当前Timestamp
	 * 
	 * @return
	 */
	public static Timestamp getNowTimestamp() {
		long curTime = System.currentTimeMillis();
		return new Timestamp(curTime);
	}

	/**
	 * 返回几分钟前/今天 HH:mm/MM月dd日 HH:mm，不是今年则返回完整日期
	 * 
	 * @param shareTimestamp
	 * @return
	 */
	public static String getShareTime(Timestamp shareTimestamp) {
		String shareTime = "";
		String shareTimeFormat = DateUtil.getDateFromDateTime(shareTimestamp);
		Timestamp curTimestamp = DateUtil.getNowTimestamp();
		String curTimeFormat = DateUtil.getDateFromDateTime(curTimestamp);
		// Years are compared on the first four characters of the formatted text; a share from
		// another year returns that full text.
		String shareYear = shareTimeFormat.substring(0, 4);
		String curYear = curTimeFormat.substring(0, 4);
		if (shareYear.equals(curYear)) {
			long between = (curTimestamp.getTime() - shareTimestamp.getTime()) / 1000;
			long day = between / (24 * 3600);
			long hour = between % (24 * 3600) / 3600;
			long min = between % 3600 / 60;
			// From elapsed seconds: under one hour gives the minute count, as 25分钟前; 90 minutes
			// (5400 s, hour 1) gives 今天 with HH:mm; a day or more gives the text after 年, that is
			// MM月dd日 HH:mm.
			if (day == 0 && hour == 0) {
				shareTime = min + "分钟前";
			} else if (day == 0 && hour > 0) {
				String todayMin = shareTimeFormat.substring(shareTimeFormat.indexOf(" ") + 1, shareTimeFormat.length());
				shareTime = "今天" + " " + todayMin;
			} else if (day > 0) {
				String today = shareTimeFormat.substring(shareTimeFormat.indexOf("年") + 1, shareTimeFormat.length());
				shareTime = today;
			}
		} else {
			shareTime = shareTimeFormat;
		}
		return shareTime;
	}
}
