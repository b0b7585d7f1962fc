/*
 * Formats timestamps with SimpleDateFormat in the default time zone. A new formatter is made per
 * call, so no formatter is shared between threads.
 */
package com.valtetro.goodstudent.primary.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具（本地时区）
 */
public class TimeUtil {

	/**
	 * 月-日，如 06-01。
	 */
	public static String getDate_MM_DD(long millis) {
		// Locale.US keeps ASCII digits whatever the device locale is.
		return new SimpleDateFormat("MM-dd", Locale.US).format(new Date(millis));
	}

	/**
	 * 当前时间（毫秒）。
	 */
	public static long getDateForLong() {
		return System.currentTimeMillis();
	}

	/**
	 * 今天的日期，如 2015-06-01，用在今日知识点的请求路径中。
	 */
	public static String getDate_MD() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/**
	 * 排名统计的截止日期（今天），如 2015-06-01。
	 */
	public static String getBeginDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}
}
