// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (not on any reachable registry).
// It records nothing and sends nothing anywhere.
package com.umeng.analytics;

import android.content.Context;

/** 统计：什么都不记录 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onKillProcess(Context context) {
	}
}
