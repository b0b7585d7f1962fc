// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException (not on any reachable registry).
// The app only tests for it with instanceof; the stand-in never raises it.
package cn.sharesdk.wechat.utils;

/** 微信客户端不支持朋友圈 */
public class WechatTimelineNotSupportedException extends Throwable {

	private static final long serialVersionUID = 1L;
}
