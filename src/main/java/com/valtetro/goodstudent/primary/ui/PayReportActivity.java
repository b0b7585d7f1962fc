/*
 * Charges the fee for a diagnosis report through WeChat Pay. initView reads the exam name, test
 * code and price from the launching intent, works out the device IP and registers the WeChat API.
 * The pay button converts the price to fen and runs WXPayTask, which posts an order request to the
 * server, parses the reply into a WXPayBean and hands a PayReq to the WeChat app. The pay button
 * is disabled while the task runs, and enabled again on failure or in onResume.
 */
package com.valtetro.goodstudent.primary.ui;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.WXPayBean;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.DialogUtil;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.JsonUtil;
import com.valtetro.goodstudent.primary.util.MyToast;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

/**
 * 
 * @className PayReportActivity.java
 * @description 支付报告费用
 */
public class PayReportActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_cdname;
	private TextView tv_money;
	private Button btn_pay;
	private String examName;
	private String testCode;
	private String price;
	private String priceString;
	private String spbill_create_ip;
	private String userUniqueId;
	/**
	 * WeChat API handle that initView creates and registers; onClick and WXPayTask both use it, so
	 * initView must run first.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_pay_report);
		MyApplication.getInstance().addActvity(this);
		MyApplication.getInstance().addFightingActvity(this);
		initView();
	}
	
	
	private void initView() {
		setTitle("支付报告费用");
		//无右按钮
		hideBtnRight();
		// 默认标题左边按钮
		getBtn_Left().setOnClickListener(this);
		// Constant.userInfo must be set before this screen opens; its code is sent as userUniqueId
		// in the order URL.
		userUniqueId = Constant.userInfo.code;
		examName = getIntent().getStringExtra("examName");
		testCode = getIntent().getStringExtra("testCode");
		// The price arrives as a string in yuan and is shown unchanged; onClick parses it later,
		// so a missing or non-numeric extra fails there, not here.
		price = getIntent().getStringExtra("price");
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_money.setText(price);
		tv_cdname = (TextView) findViewById(R.id.tv_cdname);
		tv_cdname.setText(examName+"学情诊断");
		btn_pay = (Button) findViewById(R.id.btn_pay);

		// 获取终端IP：WIFI下取WifiInfo中的地址，否则取本机网络地址
		boolean isWifi = HttpUtils.isWifi(PayReportActivity.this);
		if (isWifi) {
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// 验证WIFI是否开启
			if (!wifiManager.isWifiEnabled()) {//true  表示STA启动，false 表示STA关闭
				wifiManager.setWifiEnabled(true);
			}
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// getIpAddress packs the IPv4 address into an int with the first octet in the lowest
			// byte; intToIp turns it into dotted form.
			int ipAddress = wifiInfo.getIpAddress();

		
			//从 Integer 转换成 String
			spbill_create_ip = intToIp(ipAddress);
		} else {// 获取移动端IP地址
			// For connections other than WiFi, the address comes from HttpUtils.
			spbill_create_ip = HttpUtils.getLocalIpAddress();
		}
		System.out.println(spbill_create_ip+"=====================spbill_create_ip");
		btn_pay.setOnClickListener(this);
		

		// 注册微信app
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
	}
	
	//转换方法
	 private String intToIp(int i) {
	     
	     
	       // Reads bytes from the lowest upward, so 0x0101A8C0 gives 0xC0, 0xA8, 0x01, 0x01, which
	       // is 192.168.1.1.
	       return (i & 0xFF ) + "." +       
	     ((i >> 8 ) & 0xFF) + "." +       
	     ((i >> 16 ) & 0xFF) + "." +       
	     ( i >> 24 & 0xFF) ;
	   }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id. base_btn_back:
			finish();
			break;
		case R.id.btn_pay:
			//判断是否安装了微信;判断支不支持api;
			if(!api.isWXAppInstalled()){
				MyToast.show(this, "没有安装微信", 0);
				break;
			}
			if(!api.isWXAppSupportAPI()){
				MyToast.show(this, "当前版本不支持支付", 0);
				break;
			}
			//微信支付单位为分，所以要乘以100
			float priceFloat = Float.parseFloat(price)*100;
			// Math.round is used rather than a cast, so a product that float arithmetic leaves
			// just under a whole number still gives that number; "12.5" becomes 1250.0 and then
			// "1250".
			String priceString = String.valueOf(Math.round(priceFloat));
			new WXPayTask().execute(priceString);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the pay button that WXPayTask disables, for example when the user comes back
		// from the WeChat app.
		btn_pay.setEnabled(true);
		btn_pay.setFocusable(true);
	}

	/**
	 * 微信支付
	 *
	 */

	class WXPayTask extends AsyncTask<String, Void, Boolean> {
		private WXPayBean wxPayBean;
		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(PayReportActivity.this, "支付中... ");
			// Disabling the button stops a second tap from requesting a second order while this
			// one is pending.
			btn_pay.setEnabled(false);
			btn_pay.setFocusable(false);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// POST提交，需要携带参数(spbill_create_ip=&total_fee=&type=&testCode=&body=&userUniqueId=)
			try {
				// The fen amount goes into the query as total_fee and is also sent as the POST
				// body.
				String url = Constant.FIGHT_IP
						+"weixin/unifyOrder?spbill_create_ip="
						+ spbill_create_ip +"&total_fee="+params[0]
						+ "&type=XIAO_XUE&testCode=" + testCode
						+ "&body="+ examName
						+ "学情诊断&userUniqueId="+ userUniqueId;

				// 获取订单
				String WXJson = HttpUtils
						.doPost(url, params[0]);
				System.out.println(WXJson+"===============WXJson");
				wxPayBean = JsonUtil.getEntityFromJson(WXJson,
						WXPayBean.class);

			} catch (IOException e) {
				e.printStackTrace();
				// Only IOException is caught here; returning false makes onPostExecute restore the
				// button.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			DialogUtil.closeProgressDialog();
			//判断服务器返回的信息是否为错误
			if (!result || wxPayBean == null) {
				btn_pay.setEnabled(true);
				btn_pay.setFocusable(true);
				super.onPostExecute(result);
				return;
			}
			String outTradeNo = wxPayBean.getOutTradeNo();
			// The order number and test code are kept in preferences so they outlive this screen.
			PreferenceUtils.setPrefString(PayReportActivity.this, "outTradeNo", outTradeNo);
			PreferenceUtils.setPrefString(PayReportActivity.this, "testCode", testCode);

			if (api != null) {

				PayReq req = new PayReq();
				req.appId = wxPayBean.getAppid(); 
				req.partnerId = wxPayBean.getPartnerid(); 
				req.prepayId = wxPayBean.getPrepayid(); 
				// This package value is fixed and is not taken from the server reply; the other
				// fields, including sign, are copied from the bean as they are.
				req.packageValue = "Sign=WXPay"; 
				req.nonceStr = wxPayBean.getNoncestr(); 
				req.timeStamp = wxPayBean.getTimestamp();
				req.sign = wxPayBean.getSign();
				System.out.println(req.packageValue);
				// Hands the filled request to the WeChat app, which carries out the payment.
				api.sendReq(req);
			}
			super.onPostExecute(result);
		}
	}
}
