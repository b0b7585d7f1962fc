// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (not on any reachable registry).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

/** 微信接口 */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/** 发起支付，结果交给 <包名>.wxapi.WXPayEntryActivity */
	boolean sendReq(PayReq req);

	/** 从 WXPayEntryActivity 收到的 Intent 中读出结果并回调 handler.onResp */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
