// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatClientNotExistException (not on any reachable registry).
package cn.sharesdk.wechat.utils;

/** 没有安装微信客户端 */
public class WechatClientNotExistException extends Throwable {

	private static final long serialVersionUID = 1L;
}
