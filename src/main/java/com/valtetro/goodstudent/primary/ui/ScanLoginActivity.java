/*
 * Confirms a login requested by scanning a code. The confirm button sends the user's code and the
 * televisionCode from the launching intent to the server; the cancel text and the back button just
 * close the screen. The nested ScanConfirmLoginActivity task posts the JSON body to login/confirm
 * with a request id in the query, then closes the screen.
 */
package com.valtetro.goodstudent.primary.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.ResultBean;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.JsonUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanLoginActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_login_ok;
	private TextView tv_login_cancel;
	private String userCode;
	private String televisionCode;
	private JSONObject jsonObject;
	private String jsonString;
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_sacn_login);
		setTitle(R.string.title_activity_scan_login);
		btn_login_ok = (Button) findViewById(R.id.btn_scan_login_ok);
		tv_login_cancel = (TextView) findViewById(R.id.tv_scan_login_cancel);
		backButton = getBtn_Left();
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_login_ok.setOnClickListener(this);
		tv_login_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_scan_login_ok:
			//获取信息给服务器发送请求
			televisionCode = getIntent().getStringExtra("televisionCode");
			// Reads the code from Constant.userLogin, which must be set before the confirm button
			// is pressed.
			userCode = Constant.userLogin.getUserInfo().getCode();
			jsonObject = new JSONObject();
			try {
				jsonObject.put("televisionCode", televisionCode);
				jsonObject.put("userCode", userCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonString = jsonObject.toString();
			// The id is passed to the task as its second argument and becomes the requestId query
			// parameter.
			String requestId = Constant.makeNumbers(null, null);
			new ScanConfirmLoginActivity().execute(jsonString,requestId);
			break;
		case R.id.tv_scan_login_cancel:
			//关闭登录页面
			finish();
			break;
		default:
			break;
		}
		
	}
	
	class ScanConfirmLoginActivity extends AsyncTask<String, Void, Boolean>{
		private String confirmUrl;
		private String confirmResponse; 
		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is the JSON body and params[1] the request id, in the order onClick passes
			// them.
			confirmUrl = Constant.CIBN_IP +"login/confirm"+"?requestId="+params[1];
			try {
				confirmResponse = HttpUtils.doPost(confirmUrl, params[0]);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The reply is parsed before result is checked; success means a code of "Success", and
			// both branches close the screen.
			ResultBean resultBean = JsonUtil.getEntityFromJson(confirmResponse,	ResultBean.class);
			if (result&&"Success".equals(resultBean.code)) {
				finish();
			} else {//请求失败或未确认成功
				finish();
			}
		}
		
	}
}
