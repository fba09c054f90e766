/*
 * Static date helpers built on java.util.Calendar, using the JVM default time zone and locale.
 * They cover field getters, offset arithmetic that all runs through dateAdd, month-length and
 * leap-year checks, validated date construction, formatting and lenient parsing with
 * SimpleDateFormat, and millisecond durations converted to other units or to a label. Almost every
 * method that takes a Date treats null as the current moment by leaving a fresh Calendar at now.
 * buildDate relies on getActualDays, which relies on isLeap, so a change to the month-length rule
 * also reaches date construction. The getDateStr methods combine these helpers to label a
 * timestamp as today, yesterday or a month-day, plus its time of day.
 */
package com.talvivan.scut.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * DateUtils date相关操作tool,包括获取年月日时分秒,获取下一年月日时分秒,判断平年润年等等
 */
public final class  DateUtils
{
	private DateUtils()
	{

	}
	
	/**
	 * 获取当前日期 
	 * @return 当前日期
	 */
	public static Date getNow() {
		return new Date();
	}

	/**
	 * 获取日期中的年份
	 * @param date 日期,如果date为null,则会去当前时间
	 * @return int 年份
	 */
	public static int getYear(Date date) {
		// Calendar.getInstance starts at the current time, which is why skipping setTime for a
		// null date yields the current year.
		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		return c.get(Calendar.YEAR);
	}
	
	

	/*
	 * 获取日期中的月份
	 * @param date 日期,如果date为null,则会去当前时间
	 * @return int 月份
	 */
	public static int getMonth(Date date) {
		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		// Calendar months run from 0. The +1 makes January return 1, the same range that buildDate
		// and getActualDays(int, int) expect.
		return c.get(Calendar.MONTH) + 1;
	}
	

	/**
	 * 获取日期中的日期
	 * @param date 日期,如果date为null,则会去当前时间
	 * @return int 日期
	 */
	public static int getDate(Date date) {
		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		return c.get(Calendar.DAY_OF_MONTH);
	}
	
	/*
	 * 获取日期中的星期
	 * @param date 日期,如果date为null,则会去当前时间
	 * @return int 星期，0 表示星期日...依次类推
	 */
	public static Integer getDayOfWeek(Date date) {
		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		// Calendar numbers Sunday as 1 and Saturday as 7. Subtracting 1 gives Sunday 0 through
		// Saturday 6.
		return c.get(Calendar.DAY_OF_WEEK)-1;
	}
	

	/**
	 * 获取日期中的小时
	 * @param date 日期,如果date为null,则会去当前时间
	 * @return int 小时
	 */
	public static int getHour(Date date) {
		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		return c.get(Calendar.HOUR_OF_DAY);
	}
	

	/**
	 * 获取日期中的分钟
	 * @param date 日期,如果date为null,则会去当前时间
	 * @return int 分钟
	 */
	public static int getMinute(Date date) {
		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		return c.get(Calendar.MINUTE);
	}
	

	/**
	 * 获取日期中的秒
	 * @param date 日期,如果date为null,则会去当前时间
	 * @return int 秒
	 */
	public static int getSecond(Date date) {
		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		return c.get(Calendar.SECOND);
	}
	

	/**
	 * 获取日期中的毫秒
	 * @param date 日期,如果date为null,则会去当前时间
	 * @return int 毫秒
	 */
	public static int getMilliSecond(Date date) {
		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		return c.get(Calendar.MILLISECOND);
	}
	

	/**
	 * dateAdd 日期加减操作
	 * @param date 日期,如果date为null,则会去当前时间
	 * @param value 日期加减的值，为正为加，为负为减
	 * @param field see 如下
	 * @see Calendar#YEAR
	 * @see Calendar#MONTH
	 * @see Calendar#DATE
	 * @see Calendar#HOUR
	 * @see Calendar#MINUTE
	 * @see Calendar#SECOND
	 * @see Calendar#MILLISECOND
	 * @return 修改后的时间
	 */
	public static Date dateAdd(Date date, int value, int field) {
		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		// Any field outside these seven cases throws, including HOUR_OF_DAY. Calendar.DATE and
		// DAY_OF_MONTH are the same constant, so both are accepted. Adding HOUR moves the time by
		// whole hours, just as HOUR_OF_DAY would.
		switch (field) {
		case Calendar.YEAR:
			c.add(Calendar.YEAR, value);
			break;
		case Calendar.HOUR:
			c.add(Calendar.HOUR, value);
			break;
		case Calendar.MONTH:
			c.add(Calendar.MONTH, value);
			break;
		case Calendar.DATE:
			c.add(Calendar.DATE, value);
			break;
		case Calendar.MINUTE:
			c.add(Calendar.MINUTE, value);
			break;
		case Calendar.SECOND:
			c.add(Calendar.SECOND, value);
			break;
		case Calendar.MILLISECOND:
			c.add(Calendar.MILLISECOND, value);
			break;

		default:
			throw new RuntimeException("datePart not found");
		}
		return c.getTime();
	}

	/**
	 * getNextYear 根据日期获取以后的年份
	 * @param date 日期,如果date为null,则会去当前时间
	 * @param value 往以后的年份，1为1年后，2为2年后，-1 为1年前...依次类推
	 * @return 通过日期加减操作后的date对象
	 */
	public static Date getNextYear(Date date, int value) {
		return dateAdd(date, value, Calendar.YEAR);
	}
	

	/**
	 * getNextMonth 根据日期获取以后的月份
	 * @param date 日期,如果date为null,则会去当前时间
	 * @param value 往以后的月份，1为1个月后，2为2个月后，-1 为1个月前...依次类推
	 * @return 通过日期加减操作后的date对象
	 */
	public static Date getNextMonth(Date date, int value) {
		// Calendar.add pins the day to the end of a shorter target month. For example, January 31
		// plus one month gives the last day of February.
		return dateAdd(date, value, Calendar.MONTH);
	}
	

	/**
	 * getNextDate 根据日期获取以后的日期
	 * @param date 日期,如果date为null,则会去当前时间
	 * @param value 往以后的日期，1为1天后，2为2天后，-1 为1天前...依次类推
	 * @return 通过日期加减操作后的date对象
	 */
	public static Date getNextDate(Date date, int value) {
		return dateAdd(date, value, Calendar.DATE);

	}

	/**
	 * getNextHour 根据日期获取以后的小时
	 * @param date 日期,如果date为null,则会去当前时间
	 * @param value 往以后的小时，1为1小时后，2为2小时后，-1 为1小时前...依次类推
	 * @return 通过日期加减操作后的date对象
	 */
	public static Date getNextHour(Date date, int value) {
		return dateAdd(date, value, Calendar.HOUR);

	}

	/**
	 * getNextMinute 根据日期获取以后的分钟
	 * @param date 日期,如果date为null,则会去当前时间
	 * @param value 往以后的分钟，1为1分钟后，2为2分钟后，-1 为1分钟前...依次类推
	 * @return 通过日期加减操作后的date对象
	 */
	public static Date getNextMinute(Date date, int value) {
		return dateAdd(date, value, Calendar.MINUTE);

	}

	/**
	 * getNextSecond 根据日期获取以后的秒
	 * @param date 日期,如果date为null,则会去当前时间
	 * @param value 往以后的秒，1为1秒后，2为2秒后，-1 为1秒前...依次类推
	 * @return 通过日期加减操作后的date对象
	 */
	public static Date getNextSecond(Date date, int value) {
		return dateAdd(date, value, Calendar.SECOND);

	}
	
	

	/**
	 * getNextMillSecond 根据日期获取以后的毫秒
	 * @param date 日期,如果date为null,则会去当前时间
	 * @param value 往以后的毫秒，1为1毫秒后，2为2毫秒后，-1 为1毫秒前...依次类推
	 * @return 通过日期加减操作后的date对象
	 */
	public static Date getNextMillSecond(Date date, int value) {
		return dateAdd(date, value, Calendar.MILLISECOND);

	}
	

	/**
	 * isLeap 根据日期判断是否为闰年 
	 *@param date 日期,如果date为null,则会去当前时间
	 * @return true 闰年 false 非闰年
	 */
	public static boolean isLeap(Date date) {
		GregorianCalendar c = new GregorianCalendar();
		if (date != null) {
			c.setTime(date);
		}
		// The year is read back through getYear on a default Calendar, then checked with the
		// Gregorian leap rule. 2024 is leap and 1900 is not.
		int year = DateUtils.getYear(c.getTime());
		return c.isLeapYear(year);
	}

	/**
	 * getActualDays 根据日期获取当月的天数
	 * @param date 日期,如果date为null,则会去当前时间
	 * @return 天数
	 */
	public static int getActualDays(Date date) {
		GregorianCalendar c = new GregorianCalendar();
		if (date != null) {
			c.setTime(date);
		}
		int month = DateUtils.getMonth(c.getTime());
		// Month lengths come from this fixed table rather than from Calendar. For example, month 2
		// of 2024 passes isLeap and gives 29, while 2023 gives 28.
		int days = 31;
		if (month == 4 || month == 6 || month == 9 || month == 11) {
			days = 30;
		}

		if (month == 2) {
			if (isLeap(c.getTime())) {
				days = 29;
			} else {
				days = 28;
			}

		}
		return days;

	}

	/**
	 * getActualDays 根据年月获取这个月的天数
	 *@param year>0
	 * @param month in [1-12]
	 * @return 天数
	 */
	public static int getActualDays(int year, int month) {
		// Year 0 passes this check. Only negative years are rejected.
		if (year < 0) {
			throw new RuntimeException("year must>0");
		}
		if (month < 1 || month > 12) {
			throw new RuntimeException("month must in [0-12]");
		}
		GregorianCalendar c = new GregorianCalendar();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		// Setting the day to 1 before the fields resolve keeps a current day such as 31 from
		// rolling a 30-day month into the next one.
		c.set(Calendar.DATE, 1);
		c.set(Calendar.HOUR,0);
		c.set(Calendar.MINUTE,0);
		c.set(Calendar.SECOND,0);
		return getActualDays(c.getTime());
	}

	/**
	 * randomDate 随机的日期
	 * @param start 开始的日期
	 * @param end 结束的日期
	 * @return 两个日期之间的随机日期
	 */
	public static Date randomDate(Date start, Date end) {
		if (start == null) {
			throw new RuntimeException("start is null");
		}
		if (end == null) {
			throw new RuntimeException("end is null");
		}
		long startLong = start.getTime();
		long endLong = end.getTime();
		// The range handling is left entirely to CommonUtil.randomLong, working on raw epoch
		// milliseconds.
		long randomLong = CommonUtil.randomLong(startLong, endLong);
		return new Date(randomLong);
	}

	/**
	 * buildDate 通过年月日创建一个日期
	 * @param year 年份>0
	 * @param month [1-12]
	 * @param date [1-31]
	 * @return 日期
	 */
	public static Date buildDate(int year, int month, int date) {
		return buildDate(year, month, date, 0, 0, 0, 0);
	}

	/**
	 * buildDate 通过一个年月日时分秒毫秒创建一个日期
	 * @param year 年份>0
	 * @param month 月份 [1-12]
	 * @param date 日期 [1-31]
	 * @param hour 时(24小时)[0-23]
	 * @param minute 分钟[0-59]
	 * @param second 秒钟[0-59]
	 * @param millisecond 毫秒[0-999]
	 * @return 日期
	 */
	public static Date buildDate(int year, int month, int date, int hour,
			int minute, int second, int millisecond) {
		if (year < 0) {
			throw new RuntimeException("year must>0");
		}
		if (month < 1 || month > 12) {
			throw new RuntimeException("month must in [0-12]");
		}
		// The day is checked against the real month length. For example, buildDate(2023, 2, 29)
		// throws because getActualDays(2023, 2) returns 28.
		int days = DateUtils.getActualDays(year, month);
		if (date < 1 || date > days) {
			throw new RuntimeException("date must in [0-" + days + "]");
		}
		// The calendar starts at now. Every field the result depends on is set explicitly below,
		// so no part of the current time leaks into the returned date.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DATE, date);
		if (hour < 0 || hour > 23) {
			throw new RuntimeException("hour must in [0-23]");
		}
		if (minute < 0 || minute > 59) {
			throw new RuntimeException("minute must in [0-59]");
		}
		if (second < 0 || second > 59) {
			throw new RuntimeException("second must in [0-59]");
		}
		if (millisecond < 0 || millisecond > 999) {
			throw new RuntimeException("second must in [0-999]");
		}
		// HOUR_OF_DAY takes the 0-23 value directly, so 13 means 1 PM, with no AM/PM field
		// involved.
		c.set(Calendar.HOUR_OF_DAY,hour);
		c.set(Calendar.MINUTE,minute);
		c.set(Calendar.SECOND,second);
		c.set(Calendar.MILLISECOND,millisecond);
		return c.getTime();

	}

	/**
	 * format 格式化成日期的字符串
	 * @param date 日期,如果date为null,则会去当前时间
	 * @param format 日期格式字符串 例如yyyy-MM-dd 为2008-08-08
	 * @return 日期字符串
	 */
	public static String format(Date date, String format) {
		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		// A new formatter is made on every call, so no formatter instance is shared between
		// callers or threads.
		DateFormat df = new SimpleDateFormat(format); //$NON-NLS-1$
		return df.format(c.getTime());

	}

	
	/**
	 *  获取格式为yyyy-MM类型的字符串
	 *  @param date 日期,如果date为null,则会去当前时间 
	 *  @return yyyy-MM类型的字符串
	 */
	public static String getYYYYMM(Date date) {
		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		return format(c.getTime(), "yyyy-MM"); //$NON-NLS-1$
	}
	
	
	/**
	 *  获取格式为yyyy-MM-dd类型的字符串
	 *  @param date 日期,如果date为null,则会去当前时间
	 *  @return yyyy-MM-dd类型的字符串
	 */
	public static String getYYYYMMDD(Date date) {

		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		return format(c.getTime(), "yyyy-MM-dd"); //$NON-NLS-1$
	}
	
	
	/**
	 *  获取格式为 MM-dd 类型的字符串
	 *  @param date 日期 ,如果date为null,则会去当前时间
	 *  @return MM-dd 类型的字符串 
	 */
	public static String getMMDD(Date date) {

		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		return format(c.getTime(), "MM-dd"); //$NON-NLS-1$
	}
	
	/**
	 *  获取格式为yyyy-MM-dd HH:mm类型的字符串
	 * @param date 日期 ,如果date为null,则会去当前时间
	 * @return yyyy-MM-dd HH:mm类型的字符串
	 */
	public static String getYYYYMMDDHHMM(Date date) {
		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		return format(c.getTime(), "yyyy-MM-dd HH:mm"); //$NON-NLS-1$
	}

	
	/**
	 *  获取格式为yyyy-MM-dd HH:mm:ss类型的字符串
	 * @param date date 日期 ,如果date为null,则会去当前时间
	 * @return yyyy-MM-dd HH:mm:ss类型的字符串
	 */
	public static String getYYYYMMDDHHMMSS(Date date) {
		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		return format(c.getTime(), "yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$
	}
	
	
	/**
	 *  获取当前的本地化字符串
	 *  @return 当前本地字符串
	 *  */
	public static String getCurrentDate() {
		Calendar c = Calendar.getInstance();
		// The pattern inserts the literal characters 年, 月 and 日 between the numeric parts, for
		// example 2008年08月08日.
		return format(c.getTime(), "yyyy年MM月dd日"); //$NON-NLS-1$
	}
	
	

	/**
	 * parse 字符串format，转换为Date
	 * @param isNullWhenException true 遇到异常返回空 false 遇到异常抛出异常
	 * @return 从字符串转换过来的日期，如果遇到异常，并且isNullWhenException为true则返回空
	 */
	public static Date parse(String date, String format,
			boolean isNullWhenException) {
		DateFormat format1 = new SimpleDateFormat(format);
		Date dt = null;
		try {
			// SimpleDateFormat is lenient by default and parses only a prefix of the text. So
			// "2023-13-01" with yyyy-MM-dd becomes January 1, 2024, and trailing characters are
			// ignored.
			dt = format1.parse(date);
		} catch (ParseException e) {
			// Only ParseException is caught. The flag decides whether it becomes null or is
			// wrapped in a RuntimeException.
			if (!isNullWhenException)
				throw new RuntimeException(e);
			else
				dt = null;
		}
		return dt;
	}
	
	

	/**
	 * date2String 根据日期转换为相应格式的字符串
	 * @param format 日期字符串的格式信息
	 * @return 日期字符串
	 */
	public static String date2String(Date date,String format){
		DateFormat df = new SimpleDateFormat(format);      
		// Unlike format, a null date is not replaced by the current time.
		return df.format(date);
	
	}
	
	/**
	 * getYYYYMM 根据字符串转换为特定格式的日期
	 * @param date 字符串
	 * @return yyyy-MM 类型日期
	 */
	public static Date getYYYYMM(String date) {

		// These string overloads always pass true, so text that does not match gives null rather
		// than an exception.
		return parse(date, "yyyy-MM", true); //$NON-NLS-1$
	}

	/**
	 * getYYYYMMDD 根据字符串转换为特定格式的日期
	 * @param date 字符串
	 * @return yyyy-MM-dd 类型日期
	 */
	public static Date getYYYYMMDD(String date) {

		return parse(date, "yyyy-MM-dd", true); //$NON-NLS-1$
	}

	/**
	 * getYYYYMMDDHHMM 根据字符串转换为特定格式的日期
	 * @param date 字符串
	 * @return yyyy-MM-dd HH:mm 类型日期
	 */
	public static Date getYYYYMMDDHHMM(String date) {

		return parse(date, "yyyy-MM-dd HH:mm", true); //$NON-NLS-1$
	}
	
	
	/**
	 * getYYYYMMDDHHMMSS 根据字符串转换为特定格式的日期
	 * @param date 字符串
	 * @return yyyy-MM-dd HH:mm:ss 类型日期
	 */
	public static Date getYYYYMMDDHHMMSS(String date) {
		return parse(date, "yyyy-MM-dd HH:mm:ss", true); //$NON-NLS-1$
	}
	
	

	/**
	 * getDurationMillsecond 返回两个时间之间的时间差（毫秒数）
	 *@param start 开始时间
	 * @param end 结束时间
	 * @return 时间差（毫秒数）
	 */
	public static long getDurationMillsecond(Date start, Date end) {
		if (start == null) {
			throw new RuntimeException("start is null");
		}
		if (end == null) {
			throw new RuntimeException("end is null");
		}
		// The result is negative when end comes before start.
		return end.getTime() - start.getTime();
	}

	
	/** 
	 * getDurationSecond 返回两个时间之间的时间差(单位是：秒)
	 * @param start
	 * @param end
	 * @return double 秒 精度为秒的小数点后三位数
	 * @see DateUtils#getDurationMillsecond(Date, Date)
	 */
	public static double getDurationSecond(Date start, Date end) {
		long duration = getDurationMillsecond(start, end);
		return getDurationSecond(duration);
	}
	
	
	/**
	 * 获取秒
	 * @param duration 毫秒数
	 * @return 秒 精度为秒的小数点后三位数
	 */
	public static double getDurationSecond(long duration) {
		// Dividing by a double keeps the fraction. For example, 1500 ms gives 1.5.
		return duration / 1000d;
	}

	/**
	 * getDurationMinute 返回两个时间之间的时间差（单位:分）
	 * @param start 开始时间
	 * @param end 结束时间
	 * @return 分
	 */
	public static double getDurationMinute(Date start, Date end) {
		long duration = getDurationMillsecond(start, end);
		return getDurationMinute(duration);
	}

	/**
	 * getDurationMinute 返回两个时间之间的时间差（单位:分）
	 * @param duration 毫秒数
	 * @return 分
	 */
	public static double getDurationMinute(long duration) {
		return duration / (1000d * 60);
	}

	/**
	 * getDurationHour 返回两个时间之间的时间差（单位:小时）
	 * @param start 开始时间
	 * @param end 结束时间
	 * @return 小时
	 */
	public static double getDurationHour(Date start, Date end) {
		long duration = getDurationMillsecond(start, end);
		return getDurationHour(duration);
	}

	
	/**
	 * getDurationHour 返回两个时间之间的时间差（单位:小时）
	 * @param duration 毫秒数
	 * @return 小时
	 */
	public static double getDurationHour(long duration) {
		return duration / (1000d * 60 * 60);
	}

	
	/**
	 * getDurationDay 返回两个时间之间的时间差（单位:天数）
	 * @param start 开始时间
	 * @param end 结束时间
	 * @return 天数
	 */
	public static double getDurationDay(Date start, Date end) {
		long duration = getDurationMillsecond(start, end);
		return getDurationDay(duration);
	}

	/**
	 * getDurationDay 返回两个时间之间的时间差（单位:天数）
	 * @param duration 毫秒数
	 * @return 天数
	 */
	public static double getDurationDay(long duration) {
		return duration / (1000d * 60 * 60 * 24);
	}

	/**
	 * getDurationSecondStr 返回两个时间之间的时间差（单位:秒）精确到小数点2位数
	 * @param start 开始时间
	 * @param end 结束时间
	 * @return 秒数 精度为小数点后两位数 
	 */
	public static String getDurationSecondStr(Date start, Date end) {
		// Two decimal places are requested from CommonUtil.formatNumber on the fractional second
		// count.
		return CommonUtil.formatNumber(getDurationSecond(start, end), 2);
	}

	/**
	 * 返回两个时间之间的时间差（单位:分钟）精确到小数点2位数
	 *@param start 开始时间
	 * @param end 结束时间
	 * @return 分钟数 精度为分钟的小数点后2位数
	 */
	public static String getDurationMinuteStr(Date start, Date end) {
		return CommonUtil.formatNumber(getDurationMinute(start, end), 2);
	}

	/**
	 * 返回两个时间之间的时间差（单位:小时）精确到小数点2位数
	 * @param start 开始时间
	 * @param end 结束时间
	 * @return 小时数 精度为小时的小数点后2位数
	 */
	public static String getDurationHourStr(Date start, Date end) {
		return CommonUtil.formatNumber(getDurationHour(start, end), 2);
	}

	/**
	 * 返回两个时间之间的时间差（单位:天）精确到小数点2位数
	 * @param start 开始时间
	 * @param end 结束时间
	 * @return 天数 精度为天数的小数点后2位数
	 */
	public static String getDurationDayStr(Date start, Date end) {
		return CommonUtil.formatNumber(getDurationDay(start, end), 2);
	}

	
	/**
	 * 获取完整的表达式，例如5天50分钟10秒钟
	 * @param duration 毫秒数
	 * @return 完整表达式的字符串,例如5天50分钟10秒钟
	 */
	public static String formatDurationFull(long duration) {
		// Zero has its own label, because the unit steps below append nothing when every unit is
		// zero.
		if (duration < 0) {
			throw new RuntimeException("druation must >=0");
		}
		if (duration == 0) {
			return "0毫秒";
		}
		System.out.println("duration:" + duration);
		StringBuilder sb = new StringBuilder();
		long balance = 0;

		balance = duration;

		// Each unit takes the whole part of what remains, then subtracts it. For example, 90061001
		// ms becomes 1天1小时1分钟1秒钟1毫秒. Units that come out as zero are left out, so 3600000 gives
		// just 1小时.
		double temp = getDurationDay(balance);
		int day = (int) temp;
		
		if (day >= 1) {
			// The 24L forces long arithmetic, because the day count can be large enough to
			// overflow an int product.
			balance -= day * 24L * 60 * 60 * 1000;
			sb.append(day + "天");
		}

		if (balance > 0) {
			temp = getDurationHour(balance);

			int hour = (int) temp;

			if (hour >= 1) {
				// Int arithmetic is enough here: at most 23 hours remain after the day step, which
				// is at most 82800000.
				balance -= hour * 60 * 60 * 1000;
				sb.append(hour + "小时");
			}
		}

		if (balance > 0) {
			temp = getDurationMinute(balance);

			int minute = (int) temp;
			
			if (minute >= 1) {
				balance -= minute * 60 * 1000;
				sb.append(minute + "分钟");
			}
		}

		if (balance > 0) {
			temp = getDurationSecond(balance);

			int second = (int) temp;
			
			if (second >= 1) {
				balance -= second * 1000;
				sb.append(second + "秒钟");
			}
		}

		// Anything still left is below one second and is appended as whole milliseconds.
		if (balance > 0) {
			temp = balance;
			if (temp >= 1) {
				sb.append(balance + "毫秒");
			}
		}

		return sb.toString();
	}
	
	
	/**
	 * Both boundaries come from separate reads of the current time, so the labels are relative to
	 * when the method runs.
	 */
	public static String[] getDateStr(long currentTimeMillis){
        Date time = new Date(currentTimeMillis);
        
        Date last = getNextDate(null, -1);
        // Midnight at the start of yesterday, found by stepping the current moment back one day
        // with getNextDate.
        Date lastDay0 = buildDate(getYear(last), getMonth(last), getDate(last));
        
        Date today0 = buildDate(DateUtils.getYear(null), DateUtils.getMonth(null), DateUtils.getDate(null));
        
        String[] result = new String[2];
        //今天
        if (time.after(today0)) {
            // Any time strictly after today's midnight gets this label, including times later than
            // now.
            result[0] = "今天";
        } //昨天
        else if (time.after(lastDay0) && time.before(today0)) {
            // Yesterday needs strict comparisons on both sides. A time exactly at either midnight
            // falls through to the month-day form.
            result[0] = "昨天";
        } //其它
        else {
            result[0] = DateUtils.getMMDD(time);
        }
        // The second element is always the 24-hour time, whatever the day label.
        result[1] = DateUtils.format(time , "HH:mm");
        return result;    
    }
	
	
	/**
	 * Gives the same result as getDateStr, because getMMDD uses the same MM-dd pattern that this
	 * method passes directly to format.
	 */
	public static String[] getDateShortStr(long currentTimeMillis){
        Date time = new Date(currentTimeMillis);
        
        Date last = getNextDate(null, -1);
        Date lastDay0 = buildDate(getYear(last), getMonth(last), getDate(last));
        
        Date today0 = buildDate(DateUtils.getYear(null), DateUtils.getMonth(null), DateUtils.getDate(null));
        
        String[] result = new String[2];
        //今天
        if (time.after(today0)) {
            result[0] = "今天";
        } //昨天
        else if (time.after(lastDay0) && time.before(today0)) {
            result[0] = "昨天";
        } //其它
        else {
            result[0] = DateUtils.format(time , "MM-dd");
        }
        result[1] = DateUtils.format(time , "HH:mm");
        return result;    
    }
}
