/*
 * Static helpers that convert between Date, Timestamp, java.sql.Date, epoch milliseconds and
 * formatted strings, do calendar arithmetic, and turn millisecond spans into readable Chinese or
 * short-unit text. Most string output goes through toString(Date, String), which gets a new
 * SimpleDateFormat from getSimpleDateFormat on every call, and parseDate uses the same factory, so
 * calls through them share no formatter state. The getAddDay overloads each fill in a missing
 * argument and delegate to the four-argument version. Calendars use the default time zone and
 * locale, except in compareTo, which works in UTC.
 */
package com.jalrator.lib.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class DateUtils {

	/**
	 * Indexed 0 to 6 with Sunday first, the same numbering that getWeekdayOfMonth returns.
	 */
	public static final String[] WEEKS = new String[] { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };
	/**
	 * TIME_NAME and TIME_INTERVAL are parallel arrays: getNowTimeName returns the name at the
	 * first index whose hour bound the current hour strictly exceeds, so the bounds must stay in
	 * descending order.
	 */
	public static final String[] TIME_NAME = { "晚上", "下午", "中午", "上午", "早晨", "凌晨" };
	public static final int TIME_INTERVAL[] = { 19, 13, 11, 8, 5, 0 };

	/**
	 * Field names accepted case-insensitively by getInterval, and also the keys of the map that
	 * compareTo returns.
	 */
	public static final String DEFAULT_YEAR = "YEAR";
	public static final String DEFAULT_MONTH = "MONTH";
	public static final String DEFAULT_DATE = "DAY";
	public static final String DEFAULT_HOUR = "HOUR";
	public static final String DEFAULT_MINUTE = "MINUTE";
	public static final String DEFAULT_SECOND = "SECOND";

	public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm";
	public static final String DEFAULT_DATETIME_FORMAT = "yyyy-MM-dd HH-mm";
	public static final String DEFAULT_DATETIME_FORMAT_SEC = "yyyy-MM-dd HH:mm:ss";

	public static final String DEFAULT_TIME_FORMAT = "HH:mm:ss";
	public static final String DEFAULT_MONTH_CHINA_FORMAT = "yyyy年MM月";

	/**
	 * 
	 * isLeapYear: 判断是否是闰年
	 * 
	 * @param year
	 * @return boolean
	 */
	public static boolean isLeapYear(int year) {
		// Century years must divide by 400 and other years by 4, so 1900 gives false while 2000
		// and 2024 give true.
		return (year % 100 == 0 && year % 400 == 0)
				|| (year % 100 != 0 && year % 4 == 0);
	}

	// 返回此月的天数
	public static int getDaysOfMonth(int year, int month) {
		return getDaysOfMonth(isLeapYear(year), month);
	}

	/**
	 * 
	 * getDaysOfMonth: 根据给定的参数返回这个月的天数
	 * 
	 * @param isLeapyear
	 *            是否是闰年
	 * @param month
	 * @return int
	 */
	public static int getDaysOfMonth(boolean isLeapyear, int month) {
		// Stays 0 when month is outside 1 to 12, since no case matches.
		int daysOfMonth = 0; // "某年某月"的天数
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			daysOfMonth = 31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			daysOfMonth = 30;
			break;
		case 2:
			daysOfMonth = isLeapyear ? 29 : 28;
			break;
		}
		return daysOfMonth;
	}

	/**
	 * 
	 * getWeekdayOfMonth: 返回这个月第一天的星期数(0为星期日),该返回值并非中国的星期表达方式
	 * 
	 * @param year
	 * @param month
	 * @return int
	 */
	public static int getWeekdayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// Calendar months are 0-based, so the 1-based month is shifted down; the current time of
		// day is kept but does not affect the weekday.
		cal.set(year, month - 1, 1);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives 0 to 6.
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}

	public static String getNowTimeName() {
		Date now = new Date();
		// At hour 20 the first bound 19 matches and 晚上 is returned; at hour 19 the test 19 > 19
		// fails and 下午 is chosen; at hour 0 nothing matches and the empty string is returned.
		for (int i = 0; i < TIME_INTERVAL.length; i++) {
			if (now.getHours() > TIME_INTERVAL[i]) {
				return TIME_NAME[i];
			}
		}
		return "";
	}

	public static String getDate(long time) {
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The long is boxed to a Long, which DateFormat.format accepts as epoch milliseconds; the
		// default time zone applies.
		String times = sdr.format(time);
		return times;
	}

	/**
	 * 返回当前日期，格式为yyyy-MM-dd
	 * 
	 * @return
	 */
	public static String today() {
		return today("yyyy-MM-dd");
	}

	/**
	 * 返回当前日期
	 * 
	 * @param strFormat
	 * @return
	 */
	public static String today(String strFormat) {
		// today and currentTime both format the current instant and differ only in their default
		// pattern.
		return toString(new Date(), strFormat);
	}

	/**
	 * 返回当前时间，格式为<b>HH:mm:ss</b>
	 * 
	 * @return
	 */
	public static String currentTime() {
		return currentTime(DEFAULT_TIME_FORMAT);
	}

	/**
	 * 返回当前时间
	 * 
	 * @param strFormat
	 * @return
	 */
	public static String currentTime(String strFormat) {
		return toString(new Date(), strFormat);
	}

	/**
	 * 
	 * getAddDay:增加指定天数的日期,默认日期格式为'yyyy-MM-dd HH:mm:ss'
	 * 
	 * @param field
	 * @param val
	 * @return 返回的新的日期字符串
	 * @throws ParseException
	 */
	public static String getAddDay(String field, int val) throws ParseException {
		return getAddDay(field, val, null);
	}

	/**
	 * 
	 * getAddDay:增加指定天数的日期
	 * 
	 * @param field
	 *            要执行运算的字段
	 * @param val
	 *            在指定字段上添加的天数，负数表示在指定字段上减去
	 * @param fromat
	 *            日期格式
	 * @return
	 * @throws ParseException
	 *             日期字符串格式非法异常
	 */
	public static String getAddDay(String field, int val, String fromat)
			throws ParseException {
		return getAddDay(null, field, val, fromat);
	}

	/**
	 * 
	 * getAddDay:在指定日期(为空时取当前时间)的指定字段上增加数值
	 * 
	 * @param date
	 *            日期格式字符串
	 * @param field
	 *            要执行运算的字段
	 * @param val
	 *            在指定字段上添加的天数，负数表示在指定字段上减去
	 * @param fromat
	 *            日期的格式
	 * @return
	 * @throws ParseException
	 */
	public static String getAddDay(String date, String field, int val,
			String fromat) throws ParseException {
		String s = null;
		// A null format sets the pattern both for parsing date and for the result; an empty format
		// is not replaced here and reaches the default pattern of getSimpleDateFormat.
		if (fromat == null) {
			fromat = DEFAULT_DATETIME_FORMAT_SEC;
		}
		Calendar rightNow = Calendar.getInstance();
		// A null or blank date keeps the calendar at the current instant.
		if (date != null && !"".equals(date.trim())) {
			rightNow.setTime(parseDate(date, fromat));
		}

		// Without a field the date is only reformatted, so the method also works as a plain format
		// converter.
		if (field == null) {
			s = toString(rightNow.getTime(), fromat);
		} else {
			int calendarField = getInterval(field);
			// Calendar.add carries overflow into larger fields, so adding 1 to the day field on
			// the last day of a month gives the first of the next month; a negative val subtracts.
			rightNow.add(calendarField, val);

			Date d = rightNow.getTime();
			s = toString(d, fromat);
		}
		return s;
	}

	protected static int getInterval(String field) {
		// Upper-casing makes the match case-insensitive; field must not be null, which getAddDay
		// ensures by checking it first.
		String str_field = field.toUpperCase();

		// Any name other than the first five listed, including SECOND itself, falls through to
		// Calendar.SECOND.
		return str_field.equals(DEFAULT_YEAR) ? Calendar.YEAR : (str_field
				.equals(DEFAULT_MONTH) ? Calendar.MONTH : (str_field
				.equals(DEFAULT_DATE) ? Calendar.DATE : (DEFAULT_HOUR
				.equals(str_field) ? Calendar.HOUR : (DEFAULT_MINUTE
				.equals(str_field) ? Calendar.MINUTE : (Calendar.SECOND)))));
	}

	public static SimpleDateFormat getSimpleDateFormat(String strFormat) {
		// A null or blank pattern gives the default-locale pattern of the no-argument constructor;
		// creating one per call means callers never share a SimpleDateFormat, which is not
		// thread-safe.
		return (strFormat == null || "".equals(strFormat.trim())) ? new SimpleDateFormat()
				: new SimpleDateFormat(strFormat);
	}

	public static String getWeekOfMonth() throws ParseException {
		return getWeekOfMonth(null, null);
	}

	/**
	 * 
	 * getWeekOfMonth:以日期(为空时取当前时间)在当月中的周序号取WEEKS中的名称
	 * 
	 * @param date
	 * @param fromat
	 * @return
	 * @throws ParseException
	 */
	public static String getWeekOfMonth(String date, String fromat)
			throws ParseException {
		Calendar rightNow = Calendar.getInstance();
		if (date != null && !"".equals(date.trim())) {
			// With a null format the date is parsed using the default pattern from
			// getSimpleDateFormat.
			rightNow.setTime(parseDate(date, fromat));
		}
		int week = rightNow.get(Calendar.WEEK_OF_MONTH);
		return WEEKS[week];
	}

	public static String toString(Date date, String format) {
		SimpleDateFormat df = getSimpleDateFormat(format);
		return df.format(date);
	}

	/**
	 * 将日期对象转换成格式为'yyyy-MM-dd HH:mm'的字符串日期
	 * 
	 * @param date
	 * @return
	 */
	public static String toString(Date date) {
		return toString(date, DEFAULT_DATE_FORMAT);
	}

	/**
	 * 将字符串解析为日期对象
	 * 
	 * @param strDate
	 *            日期字符串
	 * @param format
	 *            日期格式
	 * @return 日期对象
	 * @throws ParseException
	 *             格式异常
	 */
	public static Date parseDate(String strDate, String format)
			throws ParseException {
		SimpleDateFormat sfmt = getSimpleDateFormat(format);
		return sfmt.parse(strDate);
	}

	/**
	 * 把指定的毫秒数格式化成指定格式的字符串
	 * 
	 * @param millisecond
	 *            毫秒数
	 * @param format
	 *            格式
	 * @return
	 */
	public static String millisecondFormat(Long millisecond, String format) {
		// Zero and negative values are rejected as well as null, so the epoch instant itself
		// cannot be formatted here.
		if (millisecond == null || millisecond <= 0) {
			throw new IllegalArgumentException(String.format(
					"传入的时间毫秒数[%s]不合法", millisecond + ""));
		}

		if (format == null || "".equals(format.trim())) {
			// A blank format means date only, unlike the 'yyyy-MM-dd HH:mm' default of
			// toString(Date).
			format = "yyyy-MM-dd";
		}
		return toString(new Date(millisecond), format);
	}

	/**
	 * 
	 * parseTimestamp
	 * 
	 * @param strDate
	 * @param format
	 * @return
	 * @throws ParseException
	 */
	public static Timestamp parseTimestamp(String strDate, String format)
			throws ParseException {
		SimpleDateFormat sfmt = getSimpleDateFormat(format);
		// The parsed Date carries millisecond precision only, so the Timestamp gets no
		// sub-millisecond nanos.
		Date utildate = sfmt.parse(strDate);
		return new Timestamp(utildate.getTime());
	}

	/**
	 * 获取当前日期对象
	 * 
	 * @return
	 */
	public static Date getCurDate() {
		return new Date();
	}

	public static Timestamp getCurTimestamp() {
		Date curDate = new Date();
		return new Timestamp(curDate.getTime());
	}

	/**
	 * 
	 * getCurDate
	 * 
	 * @param format
	 * @return
	 * @throws Exception
	 */
	public static Date getCurDate(String format) throws Exception {
		SimpleDateFormat sfmt = getSimpleDateFormat(format);
		// Formatting and parsing back drops every field not in the pattern: with 'yyyy-MM-dd' the
		// result is midnight today in the default time zone.
		return sfmt.parse(toString(new Date(), format));
	}

	public static String toString(Timestamp timestamp, String format) {
		// Null gives an empty string instead of an exception; the java.sql.Date overload does the
		// same.
		if (timestamp == null) {
			return "";
		}
		return toString(new Date(timestamp.getTime()), format);
	}

	/**
	 * 将Timestamp对象转换成格式为'yyyy-MM-dd HH:mm'的字符串
	 * 
	 * @param ts
	 * @return
	 */
	public static String toString(Timestamp ts) {
		return toString(ts, DEFAULT_DATE_FORMAT);
	}

	/**
	 * 将Timestamp对象转换成字符串，如果为true，则格式为'yyyy-MM-dd HH:mm:ss'
	 * 
	 * @param timestamp
	 * @param fullFormat
	 * @return
	 */
	public static String toString(Timestamp timestamp, boolean fullFormat) {
		return fullFormat ? toString(timestamp, DEFAULT_DATETIME_FORMAT_SEC)
				: toString(timestamp, DEFAULT_DATE_FORMAT);
	}

	public static String toString(java.sql.Date sqldate, String sFormat) {
		if (sqldate == null)
			return "";
		return toString(new Date(sqldate.getTime()), sFormat);
	}

	/**
	 * 将java.sql.Date对象转换成字符串，默认的格式为'yyyy-MM-dd HH:mm'
	 * 
	 * @param date
	 * @return 字符串
	 */
	public static String toString(java.sql.Date date) {
		return toString(date, DEFAULT_DATE_FORMAT);
	}

	// 计算时间差
	public static String timeDifference(long big, long small) {
		// big and small are epoch milliseconds, and a span where big is earlier is rejected.
		if (big < small) {
			throw new IllegalArgumentException(String.format(
					"mim1[%s] not be less than mim1[%s].",
					big + "", small + ""));
		}
		long m = ((big - small) + 1) / 1000;
		long mday = 24 * 60 * 60;
		long n = m % mday;
		String tvTime;
		// Example: a span of 90,060,000 ms gives m = 90,060, one day and n = 3,660, so the result
		// is '1天1小时1分'; in this branch minutes appear only when at least one hour remains, so one
		// day and two minutes gives '1天'.
		if (m / mday > 0) {// 大于一天
			String hour = "";
			if (n / 3600 > 0) {// 大于一小时
				hour = n / 3600 + "小时";
				if (n % 3600 / 60 > 0) {// 大于一分钟
					hour += n % 3600 / 60 + "分";
				}
			}
			tvTime = m / mday + "天" + hour;
		} else {// 不足一天
			if (n / 3600 > 0) {// 大于一小时
				String minute = "";
				if (n % 3600 / 60 > 0) {// 大于一分钟
					minute = n % 3600 / 60 + "分";
				}
				// m / 3600 equals n / 3600 here because m is already under a day.
				tvTime = m / 3600 + "小时" + minute;
			} else {// 不足一小时
				if (m % 3600 / 60 > 0) {// 大于一分钟
					tvTime = m % 3600 / 60 + "分";
				} else {// 不足一分钟
					// Spans under 60 seconds, including zero, give this fixed text.
					tvTime = "小于1分钟";
				}
			}
		}
		return tvTime;
	}

	/**
	 * mim is a span in milliseconds truncated to whole seconds; seconds are shown only when the
	 * span is under a minute. Example: 90,061,000 ms gives m = 90,061, one day and n = 3,661, so
	 * getHour gives '1小时', getMinute(61) gives '1分钟', and the result is '1天1小时1分钟'.
	 */
	public static String timeDifference(long mim) {
		long m = mim / 1000;
		long mday = 24 * 60 * 60;
		String tvTime;
		if (m / mday > 0) {// 大于一天
			long n = m % mday;
			String hour = getHour(n, 1);
			String minute = getMinute(n % 3600, 1);

			tvTime = m / mday + "天" + hour + minute;
		} else {// 不足一天
			if (m / 3600 > 0) {// 大于一小时

				String hour = getHour(m, 1);
				String minute = getMinute(m % 3600, 1);

				tvTime = hour + minute;
			} else {// 不足一小时
				if (m / 60 > 0) {// 大于一分钟

					tvTime = getMinute(m, 1);
				} else {// 不足一分钟

					tvTime = m + "秒";
				}
			}
		}
		return tvTime;
	}

	/**
	 * Returns only the largest non-zero unit with a short suffix: 7,200,000 ms gives m = 7,200 and
	 * '2h', and 90,000 ms gives '1m'.
	 */
	public static String timeDifference(long mim, int i) {
		long m = mim / 1000;
		long mday = 24 * 60 * 60;
		String tvTime;
		if (m / mday > 0) {// 大于一天
			tvTime = m / mday + "d";
		} else {// 不足一天
			if (m / 3600 > 0) {// 大于一小时
				tvTime = getHour(m, 0);
			} else {// 不足一小时
				if (m / 60 > 0) {// 大于一分钟
					tvTime = getMinute(m, 0);
				} else {// 不足一分钟
					tvTime = m + "s";
				}
			}
		}
		return tvTime;
	}

	/**
	 * 获取小时字符串.
	 * 
	 * @param n
	 * @param i
	 *            :0 h;1 小时
	 * @return 小时字符串.
	 */
	private static String getHour(long n, int i) {
		String hour = "";
		// Returns an empty string under one hour so that callers can concatenate the result
		// unconditionally.
		if (n / 3600 > 0) {// 大于一小时
			hour = n / 3600 + (i == 0 ? "h" : "小时");
		}
		return hour;
	}

	/**
	 * 获取分钟字符串.
	 * 
	 * @param l
	 * @param i
	 *            :0 m;1 分钟
	 * @return 分钟字符串.
	 */
	private static String getMinute(long l, int i) {
		String min = "";
		// Callers that pair this with getHour pass the seconds left after whole hours, so the
		// minutes do not count those hours again.
		if (l / 60 > 0) {// 大于一分钟
			min = l / 60 + (i == 0 ? "m" : "分钟");
		}

		return min;
	}

	/**
	 * 计算两个日期相差时间(单位：秒)
	 * 
	 * @param bigDate
	 * @param smallDate
	 * @return
	 */
	public static long minusToSecond(Date bigDate, Date smallDate) {
		long diffTime = 0l;
		// Either null gives 0; a later smallDate gives a negative value, and the division
		// truncates toward zero, so -1,500 ms gives -1.
		if (bigDate != null && smallDate != null) {
			long start = bigDate.getTime();
			long end = smallDate.getTime();
			diffTime = (start - end) / 1000;
		}
		return diffTime;
	}

	/**
	 * 计算两个日期的差值，按年、月、日、时、分、秒分别返回
	 * <li>任一日期为null时返回null
	 * 
	 * @param d1
	 * @param d2
	 * @return
	 * 
	 */
	public static Map<String, Integer> compareTo(Date d1, Date d2) {
		Map<String, Integer> timeMap = null;
		if (d1 != null && d2 != null) {
			long t1 = d1.getTime();
			long t2 = d2.getTime();
			// Only the size of the gap counts, so the order of the arguments does not matter.
			long time = Math.max(t1, t2) - Math.min(t1, t2);
			// The span is read as an instant after the epoch in UTC, so each field minus its epoch
			// start (year 1970, month 0, day 1) gives one component: 90,061,000 ms reads as day 2
			// at 01:01:01, which gives 1 day, 1 hour, 1 minute and 1 second. Months take the
			// lengths of the calendar months counted from January 1970.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.setTimeInMillis(time);

			timeMap = new HashMap<String, Integer>();
			timeMap.put(DateUtils.DEFAULT_YEAR, cal.get(Calendar.YEAR) - 1970 > 0 ? cal
					.get(Calendar.YEAR) - 1970 : 0);
			timeMap.put(DateUtils.DEFAULT_MONTH,
					cal.get(Calendar.MONTH) > 0 ? cal.get(Calendar.MONTH) : 0);
			timeMap.put(DateUtils.DEFAULT_DATE,
					cal.get(Calendar.DAY_OF_MONTH) - 1 > 0 ? cal
							.get(Calendar.DAY_OF_MONTH) - 1 : 0);
			timeMap.put(DateUtils.DEFAULT_HOUR,
					cal.get(Calendar.HOUR_OF_DAY) > 0 ? cal
							.get(Calendar.HOUR_OF_DAY) : 0);
			timeMap.put(DateUtils.DEFAULT_MINUTE,
					cal.get(Calendar.MINUTE) > 0 ? cal.get(Calendar.MINUTE) : 0);
			timeMap.put(DateUtils.DEFAULT_SECOND,
					cal.get(Calendar.SECOND) > 0 ? cal.get(Calendar.SECOND) : 0);
		}
		return timeMap;
	}

	public static String timeToDay(String time) {
		// Returns the text before the first space, such as the date part of 'yyyy-MM-dd HH:mm'; a
		// string with no space, or one starting with a space, is returned whole because the index
		// must be positive.
		int index = time.indexOf(" ");
		return index > 0 ? time.substring(0, time.indexOf(" ")) : time;
	}

	public static long getTime2(String s) {
		// 给定一个日期格式
		// 第二步:给定要解析的"字符串日期"
		// 定义字符串格式必须与日期格式一致
		// parse:执行解析
		long d = 0;
		// A string that does not match the pattern prints a stack trace and leaves the result at
		// 0.
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			d = df.parse(s).getTime();
		} catch (Exception ex) {
			// 这里之所以需要处理异常是因为parse有可能出现解析异常
			// 比如说字符串不符合格式要求等问题
			ex.printStackTrace();
		}
		return d;
	}

	// 判断d1是否晚于d2
	public static boolean compareAfterDate(Date d1, Date d2) {
		// Strictly later: equal instants give false, and both dates must be non-null.
		if (d1.getTime() > d2.getTime()) {
			return true;
		} else {
			return false;
		}

	}

	public static long getTime(String user_time) {
		long re_time = 0;
		// The pattern has a unit character after every field; on ParseException the trace is
		// printed and 0 is returned.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
		java.util.Date d3 = null;
		try {
			d3 = sdf.parse(user_time);
			re_time = d3.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return re_time;
	}

	public static String subString(String a, String b, String c) {

		// Drops the last character of each part, such as a 年, 月 or 日 unit, and joins them with
		// hyphens, so '1年', '2月', '3日' gives '1-2-3'; every part must be non-empty.
		String s = a.substring(0, a.length() - 1) + "-"
				+ b.substring(0, b.length() - 1) + "-"
				+ c.substring(0, c.length() - 1);
		return s;
	}

	public static String getStatisticTime(long duration) {
		// Milliseconds become hours with one decimal: 5,400,000 ms gives 1.5 and '1.5';
		// DecimalFormat rounds half-even by default.
		double hours = duration / 1000.0 / 3600;

		DecimalFormat decimalFormat = new DecimalFormat("#0.0");

		return decimalFormat.format(hours);
	}

	// 获取当前周
	public static String getCurrentWeekRange(long mills) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		Calendar calendar = Calendar.getInstance();// 获得一个日历的实例

		// Monday is set as the first day before the time is loaded, so that the week fields are
		// computed from Monday and setting SUNDAY gives the end of the same week, not the Sunday
		// before; a Sunday input therefore maps to the Monday before it and to itself.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);

		calendar.setTimeInMillis(mills);

		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);// 设置日历中的某个日期为星期几。

		String monday = dateFormat.format(calendar.getTime());

		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);// 设置日历中的某个日期为星期几。

		String sunday = dateFormat.format(calendar.getTime());

		return monday + "——" + sunday;
	}

	// 获取当前月
	public static String getCurrentMonthRange(long mills) {

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis(mills);

		calendar.add(Calendar.MONTH, 0); // 这里是0，表示本月，上个月就为-1，下个月为1，依次类推

		calendar.set(Calendar.DATE, 1); // 设为本月1号

		String firstDayOfMonth = dateFormat.format(calendar.getTime());

		calendar.add(Calendar.MONTH, 1);
		// With the lenient Calendar, day 0 rolls back to the last day of the previous month: from
		// the first of March it gives 28 or 29 February, so Calendar settles the month length.
		calendar.set(Calendar.DATE, 0);

		String lastDayOfMonth = dateFormat.format(calendar.getTime());

		return firstDayOfMonth + "——" + lastDayOfMonth;
	}

}
