/*
 * Changes the user's password. A tap on the confirm button runs initData, which checks the three
 * fields and builds a JSON body only when every check passes. AmendAsyncTask then sends the body
 * with HttpUtils.doPut. On a reply containing the success text, it saves the new password under
 * the preference key user_psd and closes the screen.
 */
package com.valtetro.goodstudent.primary.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.MyToast;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class AmendAcitivity extends BaseActivity implements View.OnClickListener {
	private EditText editText_old_pass, editText_new_pass, editText_repeat_pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_amend);
		setTitle("修改密码");
		hideBtnRight();
		editText_old_pass = (EditText) findViewById(R.id.editText_old_pass);
		editText_new_pass = (EditText) findViewById(R.id.editText_new_pass);
		editText_repeat_pass = (EditText) findViewById(R.id.editText_repeat_pass);
		findViewById(R.id.btn_amend_ok).setOnClickListener(this);
	}

	/**
	 * Shows a toast for the first failed check and returns null; checks run in the order old, new,
	 * repeat, match. For example, an empty new password stops there even if the repeat is also
	 * empty. The mobile comes from Constant.userInfo, so a logged-in user is needed.
	 */
	private String initData() {
		String amendJson = null;
		String oldPwd = editText_old_pass.getText().toString().trim();
		String newPwd = editText_new_pass.getText().toString().trim();
		String repeatPwd = editText_repeat_pass.getText().toString().trim();
		if (TextUtils.isEmpty(oldPwd)) {
			MyToast.showShort(this, "原密码不能为空");
		} else if (TextUtils.isEmpty(newPwd)) {
			MyToast.showShort(this, "新密码不能为空");
		} else if (TextUtils.isEmpty(repeatPwd)) {
			MyToast.showShort(this, "确认密码不能为空");
		} else if (!newPwd.equals(repeatPwd)) {
			MyToast.showShort(this, "两次输入的新密码不一致");
		} else {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("mobile", Constant.userInfo.mobile);
				jsonObject.put("oldPwd", oldPwd);
				jsonObject.put("newPwd", newPwd);
				amendJson = jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return amendJson;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_amend_ok:
			String amendJson = initData();
			// A null body means a check failed and its toast is already shown, so nothing is sent.
			if (amendJson != null) {
				new AmendAsyncTask().execute(amendJson);
			}
			break;
		default:
			break;
		}
	}

	/** 修改密码 */
	class AmendAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				return HttpUtils.doPut(Constant.POST_IP + "userinfo/pwd/find", params[0]);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String response) {
			// Success is judged only by the reply text containing 密码修改成功; a null reply from a
			// failed request gives the failure toast.
			if (response != null && response.contains("密码修改成功")) {
				MyToast.showShort(AmendAcitivity.this, "密码修改成功");
				// The stored password is read again from the field, which still holds the value
				// that was sent.
				PreferenceUtils.setPrefString(AmendAcitivity.this, "user_psd",
						editText_new_pass.getText().toString().trim());
				finish();
			} else {
				MyToast.showShort(AmendAcitivity.this, "密码修改失败");
			}
		}
	}
}
