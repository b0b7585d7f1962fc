// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (not on any reachable
// registry). It is a billing service, so by default the WeChat client counts as not installed and
// no payment succeeds. Only a test's own call changes that: setInstalledForTest(true) makes
// isWXAppInstalled() and isWXAppSupportAPI() true; setPaidForTest(true) makes sendReq answer
// errCode 0 instead of -2 (user cancelled). Like the real client, sendReq answers by starting
// <context package>.wxapi.WXPayEntryActivity with the result in the Intent; handleIntent reads it back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/** 创建微信接口（支付替身） */
public class WXAPIFactory {

	private static final String EXTRA_ERR_CODE = "wxapi_stub_errCode";

	private static volatile boolean installed;
	private static volatile boolean paid;

	/** 测试用：是否当作已安装微信（同时决定是否支持支付接口） */
	public static void setInstalledForTest(boolean value) {
		installed = value;
	}

	/** 测试用：支付是否成功 */
	public static void setPaidForTest(boolean value) {
		paid = value;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return installed;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return installed;
			}

			@Override
			public boolean sendReq(PayReq req) {
				if (!installed) {
					return false;
				}
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(),
						context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.putExtra(EXTRA_ERR_CODE, paid ? 0 : -2);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
