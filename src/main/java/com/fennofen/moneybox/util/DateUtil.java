/*
 * Parses server timestamps in one fixed pattern and turns them into millisecond values, relative
 * day labels and countdown text; it also runs named one-second ticker timers for countdowns. Every
 * parse goes through parse(), which yields null on bad input, so callers return 0 or an empty
 * string instead of throwing. The timers map is shared static state, and startTimer and endTimer
 * are synchronized on the class, so each name maps to at most one running Timer and must be ended
 * before it can be started again.
 */
package com.fennofen.moneybox.util;

import android.content.Context;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 日期工具：服务器时间（yyyy-MM-dd HH:mm:ss）的比较、格式化和倒计时
 */
public class DateUtil {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String[] WEEKS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/** 正在运行的倒计时，按名字区分 */
	private static Map<String, Timer> timers = new HashMap<String, Timer>();

	private static Date parse(String dateTime) {
		try {
			// A new SimpleDateFormat is made per call, since that class keeps mutable parsing
			// state and cannot be shared across threads.
			return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(dateTime);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return 毫秒数，无法解析时为0
	 */
	public static long dataOne(String dateTime) {
		Date date = parse(dateTime);
		return date == null ? 0 : date.getTime();
	}

	/**
	 * @return 从nowTime到endTime的毫秒数
	 */
	public static long dataCompare(String endTime, String nowTime) {
		// An unparseable side counts as 0.
		return dataOne(endTime) - dataOne(nowTime);
	}

	/**
	 * 相对服务器当前时间描述开始时间，如"今天10:00"、"明天10:00"、"06月01日 10:00"
	 */
	public static String dataContrast(String startTime, String nowTime) {
		Date start = parse(startTime);
		Date now = parse(nowTime);
		if (start == null || now == null) {
			return "";
		}
		Calendar startDay = Calendar.getInstance();
		startDay.setTime(start);
		Calendar day = Calendar.getInstance();
		day.setTime(now);
		String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(start);
		// Compares calendar days, not 24-hour spans: a start at 00:30 on the day after a now of
		// 23:50 gives "明天00:30", although only 40 minutes apart.
		if (sameDay(startDay, day)) {
			return "今天" + time;
		}
		// Moving now forward one day and comparing again detects tomorrow; Calendar.add rolls over
		// month and year ends.
		day.add(Calendar.DAY_OF_YEAR, 1);
		if (sameDay(startDay, day)) {
			return "明天" + time;
		}
		// Every other case, including past days and days after tomorrow, shows month and day.
		return new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(start);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	public static String dataFormat(String pattern, String dateTime) {
		Date date = parse(dateTime);
		return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String dateFormat2YearMonthDay(String dateTime) {
		return dataFormat("yyyy-MM-dd", dateTime);
	}

	/**
	 * 倒计时文字，如"1天02时03分04秒"，不足一天时不显示天
	 */
	public static String formatTime(long millis, Context context) {
		String[] t = formatTimeToStr(millis);
		String time = t[1] + "时" + t[2] + "分" + t[3] + "秒";
		// Days come from the raw millis rather than t[0], so they are written without padding and
		// left out when zero; negative millis give 00时00分00秒.
		long days = millis / (24 * 3600 * 1000L);
		return days > 0 ? days + "天" + time : time;
	}

	/**
	 * @return 天、时、分、秒，各两位
	 */
	public static String[] formatTimeToStr(long millis) {
		// Negative input is clamped to 0, so a finished countdown shows zeros. Example: 3725000 ms
		// is 3725 s, giving "00", "01", "02", "05".
		long seconds = Math.max(millis, 0) / 1000;
		return new String[] { String.format(Locale.CHINA, "%02d", seconds / 86400),
				String.format(Locale.CHINA, "%02d", seconds / 3600 % 24),
				String.format(Locale.CHINA, "%02d", seconds / 60 % 60),
				String.format(Locale.CHINA, "%02d", seconds % 60) };
	}

	/**
	 * 每秒给handler发一个消息（what为5，首页按5刷新倒计时）；同名的倒计时已在运行时不再启动
	 */
	public static synchronized void startTimer(String name, final Handler handler) {
		if (timers.containsKey(name)) {
			return;
		}
		// A daemon timer thread, so it does not keep the process alive; the first tick comes one
		// second after the start.
		Timer timer = new Timer(name, true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(5);
			}
		}, 1000, 1000);
		// Recorded under the name so that endTimer can find and cancel it.
		timers.put(name, timer);
	}

	public static synchronized void endTimer(String name) {
		// Removing the entry first lets the same name be started again; an unknown name is
		// ignored.
		Timer timer = timers.remove(name);
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * 提现预计到账日：下一个工作日
	 */
	public static String getWeekOfDate() {
		Calendar day = Calendar.getInstance();
		// Starts from tomorrow and skips Saturday and Sunday, so a call on Friday gives Monday.
		do {
			day.add(Calendar.DAY_OF_YEAR, 1);
		} while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
				|| day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), hence the -1 when indexing WEEKS.
		return WEEKS[day.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
