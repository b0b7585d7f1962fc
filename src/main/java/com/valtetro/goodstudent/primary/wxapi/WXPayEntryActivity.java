/*
 * Receives payment results from the WeChat SDK. The intent that starts or reuses the activity is
 * passed to IWXAPI, which calls onResp. A success opens the payment success screen with the stored
 * testCode, any other result shows a toast, and onResp finishes the activity in both cases.
 */
package com.valtetro.goodstudent.primary.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valtetro.goodstudent.primary.ui.PaySucressActivity;
import com.valtetro.goodstudent.primary.util.MyToast;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;

/**
 * 
 * @className WXPayEntryActivity.java
 * @description 微信支付结果回调：成功后跳到支付成功页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// When the SDK does not recognize the intent, no callback will come, so the activity
		// closes.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest delivery.
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// In the WeChat SDK, errCode 0 means success; cancel and error codes all take the toast
		// branch.
		if (resp.errCode == 0) {
			// PayReportActivity 在发起支付前保存了 testCode
			String testCode = PreferenceUtils.getPrefString(this, "testCode", "");
			Intent intent = new Intent(this, PaySucressActivity.class);
			intent.putExtra("testCode", testCode);
			startActivity(intent);
		} else {
			MyToast.showShort(this, "支付失败");
		}
		finish();
	}
}
