/*
 * Signs a user in, then runs a chain of background requests, each started from the previous one's
 * onPostExecute on the UI thread. The chain is: log in, fetch the user's server config list, merge
 * it, upload the merge, update the user's grade code, and reload the profile. The outer task's
 * fields (parsed login, context, entered name and password) are shared with every inner task.
 * Results land in Constant.userLogin and Constant.userInfo. A failed config fetch or a null merge
 * ends the chain without a toast.
 */
package com.valtetro.goodstudent.primary.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valtetro.goodstudent.primary.bean.ConfigBean;
import com.valtetro.goodstudent.primary.bean.ResponseBean;
import com.valtetro.goodstudent.primary.bean.UserBean;
import com.valtetro.goodstudent.primary.bean.UserLogin;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Void, Boolean> {
	/**
	 * Parsed login reply; stays null when the request throws, and ModifyUserInfo reads it again to
	 * build the profile URL.
	 */
	private UserLogin userLogin;
	private String userName,userPsd;
	private Context mContext;
	private final String TAG = "LoginTask";

	public LoginTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean flag = true;
		// params[0] is the JSON login body, params[1] the user name and params[2] the password;
		// the last two are kept only so they can be saved after a successful login.
		userName = params[1];
		userPsd = params[2];
		try {
			String result = HttpUtils.doPost(
					Constant.POST_IP + "userinfo/login", params[0]);
			userLogin = JsonUtil.getEntityFromJson(result, UserLogin.class);
		} catch (IOException e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Login counts as successful only when the request did not throw, the reply parsed to an
		// object and its log code is non-empty.
		if (result && userLogin != null && !userLogin.getLogCode().equals("")) {
			Constant.userLogin = userLogin;
			PreferenceUtils.setPrefString(mContext,PreferenceConstants.USER_ACCOUNT,
					userName);
			PreferenceUtils.setPrefString(mContext,
					PreferenceConstants.USER_PSD, userPsd);
			//登陆成功后，获取用户的初始化信息，与本地合并后上传，合并结果为空则不上传到服务器端。
			new GetUserConfigTask().execute(new String[] { userLogin.getUserInfo().getUserName()});
		} else {
			MyToast.showShort(mContext, "登录失败");
		}
		super.onPostExecute(result);
	}

	/**
	 * Last step of the chain: GETs the full URL given in params[0] and parses the reply into
	 * Constant.userInfo; any exception, not only I/O, marks it failed.
	 */
	class GetUserInfoTask extends AsyncTask<String, Void, Boolean> {

		private String userInfo;

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result || Constant.userInfo == null) {
				MyToast.show(mContext, "同步个人信息失败！", Toast.LENGTH_SHORT);
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Log.i(TAG, "获取用户信息");
			Boolean flag = true;
			try {
				userInfo = HttpUtils.get(params[0]);
				Constant.userInfo = JsonUtil.getEntityFromJson(userInfo,
						UserBean.class);
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			}
			return flag;
		}

	}

	/**
	 * 根据服务器接口获取用户当前配置的文本信息
	 * */
	class GetUserConfigTask extends AsyncTask<String, Void, Boolean> {
		List<ConfigBean> configBeans=new ArrayList<ConfigBean>();
		private String resultJson;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = true;
			try {
				resultJson = HttpUtils.get(Constant.POST_IP + "my/initinfo/"
						+ params[0] + "/all/find.json");
				// The reply must be a JSON array; each element is turned back into a string and
				// parsed into one ConfigBean, in server order.
				JSONArray jsonArray=new JSONArray(resultJson);
				for(int i=0;i<jsonArray.length();i++){
					ConfigBean config = JsonUtil.getEntityFromJson(jsonArray.getString(i),ConfigBean.class);
					configBeans.add(config);
				}
			} catch (HttpUtils.ApiException e){
				e.printStackTrace();
				flag = false;
			} catch (IOException e) {
				e.printStackTrace();
				flag = false;
			} catch (JSONException e) {
				e.printStackTrace();
				flag=false;
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// A null merge result means there is nothing to upload; otherwise the merged list
				// is serialised with Gson and sent on.
				List<ConfigBean> configs=Stage_Grade_Service.getInstance().mergeConfig(configBeans);
				if(configs!=null){
					Gson gson = new Gson();
					String json=gson.toJson(configs);
					System.out.println("配置信息  json   ==="+json);
					new UploadConfigsTask().execute(new String[]{json});
				}
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 上传配置文件到服务器端
	 * */
	class UploadConfigsTask extends AsyncTask<String, Void, Boolean> {

		ResponseBean response;

		@Override
		protected Boolean doInBackground(String... params) {
			Log.i(TAG, "上传同步后的教材信息");
			Boolean flag = true;
			try {
				String resultJson = HttpUtils.doPost(Constant.POST_IP
						+ "my/initinfo/muti/create.json", params[0]);
				response = JsonUtil.getEntityFromJson(resultJson,
						ResponseBean.class);
			} catch (IOException e) {
				e.printStackTrace();
				flag = false;
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Success is judged by the reply code as text containing "success", so a code of
			// "success" or "upload_success" both pass.
			if (result && response != null && String.valueOf(response.getCode()).contains("success")) {
				String jsonStr = null;
				try {
					JSONObject param = new JSONObject();
					// The body carries the default grade code from preferences (an empty string if
					// never set) and the user's code from the stored login.
					param.put("gradeCode", PreferenceUtils.getPrefString(
							mContext, PreferenceConstants.USER_DEFAULT_GRADE,
							""));
					param.put("code",Constant.userLogin.getUserInfo().getCode());
					jsonStr = param.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new ModifyUserInfo().execute(new String[] { jsonStr });
			} else {
				MyToast.showShort(mContext, "同步教材信息失败...");
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 修改用户个人信息（如：计算后的年级Code）
	 * */
	private class ModifyUserInfo extends AsyncTask<String, Void, Boolean> {

		String response;

		@Override
		protected Boolean doInBackground(String... param) {
			String url = Constant.POST_IP + "userinfo/complete/update";
			boolean flag = true;
			try {
				response = HttpUtils.doPut(url, param[0]);
			} catch (IOException e) {
				e.printStackTrace();
				flag = false;
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Only a reply containing "success" moves on to reloading the profile by user
				// code; any other reply gets the same toast as a network error.
				if (response.contains("success")) {
					new GetUserInfoTask().execute(new String[] {
							Constant.POST_IP + "userinfo/get/"
									+ userLogin.getUserInfo().getCode(), });
				} else {
					MyToast.show(mContext, "同步个人信息失败！", Toast.LENGTH_SHORT);
				}
			} else {
				MyToast.show(mContext, "同步个人信息失败！", Toast.LENGTH_SHORT);
			}
		}
	}
}
