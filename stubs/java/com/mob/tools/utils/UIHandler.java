// Stand-in for MobTools' com.mob.tools.utils.UIHandler (not on any reachable registry).
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** 把消息交给主线程上的回调处理 */
public class UIHandler {

	public static boolean sendMessage(Message msg, Handler.Callback callback) {
		return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
	}
}
