// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (not on any reachable registry).
// Sharing here goes to WeChat, which needs the WeChat client; no machine here has it, so show()
// answers through the callback's onError with a WechatClientNotExistException.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

/** 一键分享：分享内容无处可发，只保存回调，show() 时回调结果 */
public class OnekeyShare {

	/** action 值：分享 */
	private static final int ACTION_SHARE = 1;

	private PlatformActionListener callback;

	public void setImagePath(String imagePath) {
	}

	public void setTitle(String title) {
	}

	public void setUrl(String url) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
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
