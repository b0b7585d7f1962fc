/*
 * Validators for mobile numbers and email addresses that trim the input before matching, plus
 * helpers that turn null into an empty string.
 */
package com.valtetro.goodstudent.primary.util;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

	/** 11 位手机号 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static boolean isMobile(String mobile) {
		// Eleven digits, starting with 1 and then 3–9: 13800000001 passes, 12800000001 fails, and
		// surrounding spaces are ignored.
		return mobile != null && MOBILE.matcher(mobile.trim()).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * 去掉首尾空白，null 返回空串。
	 */
	public static String trim(String str) {
		return str == null ? "" : str.trim();
	}

	/**
	 * 把文本整理成 Html.fromHtml 可用的内容：换行变为 &lt;br/&gt;，缺分号的 &amp;nbsp 补上分号。
	 */
	public static String parseStringToHtml(String str) {
		if (str == null) {
			return "";
		}
		// \r\n is replaced first so that it yields one <br/> and not two; the lookahead adds only
		// missing semicolons, so "a&nbspb" becomes "a&nbsp;b" and "&nbsp;" is left as it is.
		return str.replace("\r\n", "<br/>").replace("\n", "<br/>")
				.replaceAll("&nbsp(?!;)", "&nbsp;");
	}
}
