/*
 * Drives phone-number login and the sync chain that follows it. A tap on the login button checks
 * the inputs and posts the credentials with device details. On success the login is stored in
 * Constant.userLogin and the account and password are saved to preferences. A fixed chain of tasks
 * then runs, each started from the previous one's onPostExecute: fetch the user's textbook
 * configs, merge them locally and upload the result, update the user's grade, fetch the user info,
 * and finish the activity. The fields userLogin, username and password are shared across these
 * steps.
 */
package com.valtetro.goodstudent.primary.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.ConfigBean;
import com.valtetro.goodstudent.primary.bean.ResponseBean;
import com.valtetro.goodstudent.primary.bean.StageEntity;
import com.valtetro.goodstudent.primary.bean.UserBean;
import com.valtetro.goodstudent.primary.bean.UserLogin;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.JsonUtil;
import com.valtetro.goodstudent.primary.util.MyToast;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;
import com.valtetro.goodstudent.primary.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 * 
 */
public class LoginActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {

	private EditText etAccount, etPsd;
	/**
	 * Written on the background thread by LoginAsyncTask.doInBackground, then read in its
	 * onPostExecute and later by ModifyUserInfo to build the user-info URL.
	 */
	private UserLogin userLogin;
	/**
	 * Captured by initData when the request is built, so the values saved to preferences are the
	 * ones that were sent, even if the fields are edited meanwhile.
	 */
	private String username, password;
	private final String TAG = "LoginActivity";

	private ImageView imageView_login_user;

	private ImageView imageView_login_pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_login);
		initView();
	}

	/**
	 * The activity is the TextWatcher for both fields, so the field icons track whether each field
	 * has text. Click handling covers the login image, the sign-up text, the forgot-password text
	 * and the back button.
	 */
	private void initView() {
		setTitle(R.string.title_activity_login);
		hideBtnRight();

		etAccount = (EditText) findViewById(R.id.editText_login_user);
		etPsd = (EditText) findViewById(R.id.editText_login_pro);
		imageView_login_user = (ImageView) findViewById(R.id.imageView_login_user);
		imageView_login_pro = (ImageView) findViewById(R.id.imageView_login_pro);
		etPsd.addTextChangedListener(this);
		etAccount.addTextChangedListener(this);

		findViewById(R.id.imageView_login).setOnClickListener(this);
		findViewById(R.id.textView_login_sign).setOnClickListener(this);
		findViewById(R.id.textView_login_pro).setOnClickListener(this);
		getBtn_Left().setOnClickListener(this);

	}

	/**
	 * Runs on every resume, so coming back from sign-up or password recovery replaces any typed
	 * text with the last successfully saved account and password. Missing preferences become empty
	 * strings.
	 */
	@Override
	protected void onResume() {
		String account = PreferenceUtils.getPrefString(this, "user_account",
				null);
		String psd = PreferenceUtils.getPrefString(this, "user_psd", null);
		etAccount.setText(account == null ? "" : account);
		etPsd.setText(psd == null ? "" : psd);
		super.onResume();
	}

	/**
	 * 初始化网络请求数据
	 */
	private String initData() {

		// Builds the login body from ip, OS release, device model, password and userName. It
		// returns null if a JSONException occurs.
		username = etAccount.getText().toString();
		password = etPsd.getText().toString();
		JSONObject jsonObject = new JSONObject();
		String json = null;
		try {
			jsonObject.put("ip", HttpUtils.getLocalIpAddress());
			jsonObject.put("loginSystem", android.os.Build.VERSION.RELEASE);
			jsonObject.put("loginDevice", android.os.Build.MODEL);
			jsonObject.put("password", password);
			jsonObject.put("userName", username);
			json = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * For login, checks run in order (empty account, empty password, then the StringUtil.isMobile
	 * format check), and the first failure shows a toast and stops. Only the sign-up and
	 * forgot-password branches set intent, which is started after the switch.
	 */
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {

		case R.id.base_btn_back:
			finish();
			break;
		case R.id.imageView_login:
			String mobile = etAccount.getText().toString();
			if (mobile.equals("")) {
				MyToast.showShort(this, "手机号不能为空");
				break;
			}
			if (etPsd.getText().toString().equals("")) {
				MyToast.showShort(this, "密码不能为空");
				break;
			}
			/**判断手机格式**/
			boolean matchingFlag = StringUtil.isMobile(mobile);
			if (matchingFlag) {
				// initData runs here on the UI thread before execute, so the EditText values are
				// read on the main thread.
				new LoginAsyncTask().execute(initData());
			} else {
				MyToast.showShort(this, "您输入的手机号码格式不正确...");
			}
			break;
		case R.id.textView_login_sign:
			intent = new Intent();
			intent.setClass(LoginActivity.this, SignActivity.class);
			break;
		case R.id.textView_login_pro:
			intent = new Intent();
			// The extra key is spelled "moblie", exactly as the receiving screen must read it.
			intent.putExtra("moblie", etAccount.getText().toString());
			intent.setClass(LoginActivity.this, FindPassWordActivity.class);
			break;

		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * 登录
	 * 
	 */
	class LoginAsyncTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Login counts as successful only if the request succeeded and the parsed UserLogin has a
		 * non-empty log code. Any other outcome shows the same failure toast. On success the next
		 * step is keyed by the user name from the returned user info, not by the typed account.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				if (userLogin != null
						&& !userLogin.getLogCode().equals(""))// 登录成功的标致
				{
					MyToast.showShort(LoginActivity.this, "登录成功");

					// 设置全局用户信息
					Constant.userLogin = userLogin;
					// 保存用户的账号密码
					PreferenceUtils.setPrefString(LoginActivity.this,
							"user_account", username);
					PreferenceUtils.setPrefString(LoginActivity.this,
							"user_psd", password);

					// 获取用户教材配置信息
					new GetUserConfigTask().execute(userLogin.getUserInfo()
							.getUserName());
				} else {
					MyToast.showShort(LoginActivity.this, "登录失败");
				}
			} else {
				MyToast.showShort(LoginActivity.this, "登录失败");
			}
			super.onPostExecute(result);
		}

		/**
		 * Any response containing the text "No Content" counts as a failed login. An IOException
		 * leaves result false, so onPostExecute sees a failure and does not read userLogin.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = false;
			String post_login = Constant.POST_IP + "userinfo/login";
			Log.i(TAG, "登陆");
			try {
				String responseJson = HttpUtils.doPost(post_login, params[0]);
				Log.i(TAG, "登陆  返回信息  = " + responseJson);
				if (responseJson.contains("No Content")) {
					result = false;
				} else {
					userLogin = JsonUtil
							.getEntityFromJson(responseJson, UserLogin.class);
					result = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

	}

	/**
	 * 更新用户配置信息
	 * 
	 */
	class GetUserConfigTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Filled on the background thread and read in onPostExecute once the task completes.
		 */
		List<ConfigBean> configBeans = new ArrayList<ConfigBean>();

		private String resultJson;

		/**
		 * GETs the user's config array and parses each element into a ConfigBean. result becomes
		 * true only when the whole loop finishes. An API, IO or JSON exception leaves it false,
		 * and configBeans may be partly filled.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			Log.i(TAG, "获取服务器上的教材配置信息");
			Boolean result = false;
			String url = Constant.POST_IP + "my/initinfo/" + params[0]
					+ "/all/find.json";
			try {
				resultJson = HttpUtils.get(url);
				JSONArray jsonArray = new JSONArray(resultJson);
				for (int i = 0; i < jsonArray.length(); i++) {
					ConfigBean configBean = JsonUtil.getEntityFromJson(
							jsonArray.getString(i), ConfigBean.class);
					configBeans.add(configBean);
				}
				result = true;
			} catch (HttpUtils.ApiException e) {
				e.printStackTrace();
			} catch (IOException e) {
				result = false;
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		/**
		 * Merges the server configs into the local store. On a first login (flag defaults to
		 * true), the first config of the first stage sets the default grade and subject. The flag
		 * is cleared only when that stage has configs, so otherwise this repeats on the next
		 * login. The merged list is sent as JSON to UploadConfigsTask. An empty or null merge ends
		 * the chain without a message.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				List<ConfigBean> allConfig = Stage_Grade_Service.getInstance()
						.mergeConfig(configBeans);
				boolean isFirstLogin = PreferenceUtils.getPrefBoolean(
						LoginActivity.this, "app_first_login", true);
				if (allConfig != null && !allConfig.isEmpty()) {
					if (isFirstLogin) {
						List<StageEntity> stages = Stage_Grade_Service
								.getInstance().getAllStage();
						List<ConfigBean> configs = Stage_Grade_Service
								.getInstance().getConfigsByStage(
										stages.get(0).getCode());
						if (configs != null && !configs.isEmpty()) {
							PreferenceUtils.setPrefString(LoginActivity.this,
									"default_grade_code", configs.get(0)
											.getGrade());
							PreferenceUtils.setPrefString(LoginActivity.this,
									"default_subject_code", configs.get(0)
											.getSubject());

							PreferenceUtils.setPrefBoolean(LoginActivity.this,
									"app_first_login", false);
						}

					}
					Gson gson = new Gson();
					String configJson = gson.toJson(allConfig);
					System.out.println("配置信息  json   ===" + configJson);
					new UploadConfigsTask()
							.execute(configJson);
				}

			}
			super.onPostExecute(result);
		}

	}
	/**
	 * 上传教材配置信息
	 */
	class UploadConfigsTask extends AsyncTask<String, Void, Boolean> {
		ResponseBean response;

		/**
		 * POSTs the merged config JSON and parses the reply. Only an IOException is caught here.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			Log.i(TAG, "上传同步后的教材信息");
			Boolean result = false;
			String url = Constant.POST_IP + "my/initinfo/muti/create.json";
			String res = null;
			try {
				res = HttpUtils.doPost(url, params[0]);
				response = JsonUtil.getEntityFromJson(res, ResponseBean.class);
				result = true;
			} catch (IOException e) {
				result = false;
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * The upload counts as successful only if the response code, turned into a string,
		 * contains "success". The PUT body pairs the saved default grade (empty string if never
		 * set) with the user code from the global login. If building the JSON throws, null is
		 * passed on.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (result && response != null && String.valueOf(response.getCode()).contains("success")) {
				String jsonStr = null;
				try {
					JSONObject valuePairs = new JSONObject();
					valuePairs.put(
							"gradeCode",
							PreferenceUtils.getPrefString(LoginActivity.this,
									"default_grade_code", ""));
					valuePairs.put("code", Constant.userLogin.getUserInfo()
							.getCode());
					jsonStr = valuePairs.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new ModifyUserInfo().execute(jsonStr);
			} else {
				MyToast.showShort(LoginActivity.this, "同步教材信息失败...");
			}
			super.onPostExecute(result);
		}
	}
	

	/**
	 * 获取用户信息
	 * 
	 */
	class GetUserInfoTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Raw response text. The parsed result goes into the global Constant.userInfo.
		 */
		private String userInfo;

		/**
		 * The activity finishes only when the fetch succeeded and a user object was parsed. This
		 * is the last step of the login chain.
		 */
		@Override
		protected void onPostExecute(Boolean result) {

			if (result && Constant.userInfo != null) {

				LoginActivity.this.finish();

			} else {
				MyToast.show(LoginActivity.this, "同步个人信息失败！", Toast.LENGTH_SHORT);
			}

			super.onPostExecute(result);
		}

		/**
		 * The full URL comes in as the parameter, built by ModifyUserInfo. Any exception,
		 * including a parse failure, leaves result false.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = false;
			String url = params[0];
			Log.i(TAG, "获取用户信息");
			try {
				userInfo = HttpUtils.get(url);

				// 设置全局用户信息
				Constant.userInfo = JsonUtil.getEntityFromJson(userInfo,
						UserBean.class);

				result = true;

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

	}
	/**
	 * PUTs the grade/code body. If the response text contains "success", it starts GetUserInfoTask
	 * with the user code from the login response; every other outcome shows the same sync-failure
	 * toast.
	 */
	private class ModifyUserInfo extends AsyncTask<String,Void,Boolean>{
		String response;
		@Override
		protected Boolean doInBackground(String... param) {
			Boolean result = false;
			String url = Constant.POST_IP+ "userinfo/complete/update";
			try {
				response = HttpUtils.doPut(url, param[0]);
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
				result =false;
			}
			return result;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				if(response.contains("success")){
					new GetUserInfoTask().execute(Constant.POST_IP
							+ "userinfo/get/" + userLogin.getUserInfo().getCode());
				}else{
					MyToast.show(LoginActivity.this, "同步个人信息失败！", Toast.LENGTH_SHORT);
				}
			}else{
				MyToast.show(LoginActivity.this, "同步个人信息失败！", Toast.LENGTH_SHORT);
			}
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * One watcher serves both fields, so both icons are recomputed on any change, whichever field
	 * fired.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (etAccount.getText().length() > 0) {
			imageView_login_user.setImageResource(R.drawable.login_moren);
		} else {
			imageView_login_user.setImageResource(R.drawable.login_tianxie);
		}

		if (etPsd.getText().length() > 0) {
			imageView_login_pro.setImageResource(R.drawable.login_pro_moren);
		} else {
			imageView_login_pro.setImageResource(R.drawable.login_pro_tianxie);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
