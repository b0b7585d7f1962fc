// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (not on any reachable registry).
// Sharing here goes to WeChat, which needs the WeChat client; no machine here has it, so show()
// answers through the callback's onError with a WechatClientNotExistException.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

/** 一键分享：保存分享参数，show() 时回调结果 */
public class OnekeyShare {

	/** action 值：分享 */
	private static final int ACTION_SHARE = 1;

	private String imagePath;
	private String title;
	private String url;
	private String titleUrl;
	private String text;
	private String site;
	private String siteUrl;
	private PlatformActionListener callback;

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/** 没有微信客户端：通过回调的 onError 告知 */
	public void show(Context context) {
		if (callback != null) {
			callback.onError(new Platform(), ACTION_SHARE, new WechatClientNotExistException());
		}
	}
}
