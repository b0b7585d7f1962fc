// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformActionListener (not on any reachable registry).
package cn.sharesdk.framework;

import java.util.HashMap;

/** 分享结果回调 */
public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
