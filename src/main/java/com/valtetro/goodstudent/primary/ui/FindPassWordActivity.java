/*
 * Resets a forgotten password using a verification code sent by SMS. The phone field is prefilled
 * from the moblie extra. The user first requests a code through GetCodeAsyncTask, then submits
 * phone, code and new password. initData checks the fields and builds the JSON body, and
 * ChangeAsyncTask sends it with a PUT. On a successful reply, the phone and new password are saved
 * to preferences and the screen closes.
 */
package com.valtetro.goodstudent.primary.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.MyToast;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;
import com.valtetro.goodstudent.primary.util.StringUtil;
import com.valtetro.goodstudent.primary.util.TimeCount;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 *
 */
public class FindPassWordActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Counts down 60 seconds in one-second steps on the code button. It is started after the code
	 * request returns.
	 */
	private TimeCount timeCount; 
	private EditText editText_change_phone, editText_change_verify, editText_new_pass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_find_pass);
		initView();
	}

	private void initView() {
		setTitle(R.string.login_forget);
		getBtn_Left().setOnClickListener(this);
		Button mBtn_auth_code = (Button) findViewById(R.id.btn_authCode);
		mBtn_auth_code.setOnClickListener(this);
		timeCount = new TimeCount(60*1000, 1000, mBtn_auth_code);
		editText_change_phone = (EditText) findViewById(R.id.editText_change_phone);
		editText_change_verify = (EditText) findViewById(R.id.editText_change_verify);
		editText_new_pass = (EditText) findViewById(R.id.editText_new_pass);
		findViewById(R.id.imageView_change_ok).setOnClickListener(this);
		editText_change_phone.setText(getIntent().getStringExtra("moblie"));
	}
	
	/**
	 * Checks the fields in this order: phone present, phone format, code present, password
	 * present. It toasts the first failure and returns null. Only when every check passes does it
	 * return a JSON string with the keys mobile, oldPwd and newPwd.
	 */
	private String initData() {
		String requestJson = null;
    if (TextUtils.isEmpty(editText_change_phone.getText())) {
			MyToast.showShort(this,"用户手机号不能为空");
		}else if(!StringUtil.isMobile(editText_change_phone.getText()
				.toString())){
			MyToast.showShort(this, "您输入的手机号码格式不正确");
		}else if (TextUtils.isEmpty(editText_change_verify.getText())) {
			MyToast.showShort(this,"验证码不能为空");
		}else if (TextUtils.isEmpty(editText_new_pass.getText())) {
			MyToast.showShort(this,"密码不能为空");
		}else {
			JSONObject jsonObject =new JSONObject();
			try {
				jsonObject.put("mobile", editText_change_phone.getText());
				jsonObject.put("oldPwd", editText_change_verify.getText());
				jsonObject.put("newPwd", editText_new_pass.getText());
				requestJson = jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}				
		}
		return requestJson;
	}
	
	/**获取验证码*/
		class GetCodeAsyncTask extends AsyncTask<String, Void, Boolean> {
			private String respond;
			@Override
			protected Boolean doInBackground(String... params) {
				try {
			    	// The countdown starts only if the GET does not throw. Any exception returns
			    	// false, and onPostExecute then shows no message.
			    	respond=HttpUtils.get(params[0]);
			    	timeCount.start();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			    return true;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					// A reply that does not contain the text code, or whose code key cannot be
					// read, is reported as a failure.
					if (respond.contains("code")) {
						try {
							// 验证码由短信发到手机，修改密码时由服务器核对，这里只确认回复有效
							new JSONObject(respond).getString("code");
							MyToast.showShort(FindPassWordActivity.this, "验证码获取成功");
						} catch (JSONException e) {
							e.printStackTrace();
							MyToast.showShort(FindPassWordActivity.this, "验证码获取失败");
						}
					}else {
						MyToast.showShort(FindPassWordActivity.this, "验证码获取失败");
					}			
				}
				super.onPostExecute(result);
			}
		}
		
		/**修改密码*/
		class ChangeAsyncTask extends AsyncTask<String, Void, Boolean> {
			String response = null;
			@Override
			protected Boolean doInBackground(String... params) {
				try {
					// Only IOException is caught. The task then returns false, and no message is
					// shown.
					response = HttpUtils.doPut(Constant.POST_IP+"userinfo/pwd/find",params[0]);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					try {
						// Success is detected by finding the success text in the body. The msg
						// field of the JSON is then shown to the user.
						if (response.contains("密码修改成功")) {
							JSONObject jsonObject = new JSONObject(response);
							MyToast.showShort(FindPassWordActivity.this, jsonObject.getString("msg"));
							// Saves the phone under user_account and the new password under
							// user_psd before the screen closes.
							PreferenceUtils.setPrefString(FindPassWordActivity.this, "user_account", editText_change_phone.getText().toString());
							PreferenceUtils.setPrefString(FindPassWordActivity.this, "user_psd", editText_new_pass.getText().toString());
							finish();
						}else {
							MyToast.showShort(FindPassWordActivity.this, "密码修改失败");
						}		
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				super.onPostExecute(result);
			}
		}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		boolean  isgo = false;
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish();
			break;
		case R.id.imageView_change_ok:	
			// initData returns null when a check fails, and null counts as empty here. So an
			// invalid form shows this toast after the field message. When the form is valid,
			// initData builds the body again for the request.
			if (!TextUtils.isEmpty(initData())) {	
				// 验证码作为 oldPwd 提交，由服务器核对
				new ChangeAsyncTask().execute(initData());
			}else {
				MyToast.showShort(this, "失败");
			}
			break;
		/**获取验证码*/
		case R.id.btn_authCode:		
			// These are the same phone checks as in initData, so a code is requested only for a
			// well-formed number. The request URL ends in verifycode/ followed by that number.
			if (TextUtils.isEmpty(editText_change_phone.getText())) {
				MyToast.showShort(FindPassWordActivity.this,"手机号码不能为空");
			}else if(!StringUtil.isMobile(editText_change_phone.getText()
					.toString())){
				MyToast.showShort(FindPassWordActivity.this, "请输入正确格式的手机号");
			}else {
				new GetCodeAsyncTask().execute(Constant.POST_IP+"userinfo/get/verifycode/"+editText_change_phone.getText().toString());
			}
			break;
		default:
			break;
		}
		if (isgo) {
			startActivity(intent);
		}
	}
}
