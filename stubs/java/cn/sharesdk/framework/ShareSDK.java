// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (not on any reachable registry).
package cn.sharesdk.framework;

import android.content.Context;

/** 分享SDK入口：这里没有可初始化的东西 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
