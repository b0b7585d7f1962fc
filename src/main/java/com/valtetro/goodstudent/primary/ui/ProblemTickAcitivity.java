/*
 * Collects a feedback message and an email address and posts them to the server. The submit
 * handler checks, in order, that the message is not empty, that the email is not empty and that
 * StringUtil.isEmail accepts it, and shows a toast for the first check that fails. Otherwise it
 * builds a JSON body holding the message, the email and the stored user_account, then runs
 * ProblemAsyncTask. That task posts the body and closes the screen when the reply reports success.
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
import com.valtetro.goodstudent.primary.util.StringUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProblemTickAcitivity extends BaseActivity implements
		View.OnClickListener {

	private EditText editText_problem_tick;
	private EditText editText_problem_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_problem_tick_acitivity);
		initView();
	}

	/**
	 * initView(初始化控件，添加监听)
	 * 
	 * @Title: initView
	 */
	private void initView() {
		setTitle(R.string.title_activity_problem_tick_acitivity);
		
		editText_problem_tick = (EditText) findViewById(R.id.editText_problem_tick);
		editText_problem_email = (EditText) findViewById(R.id.editText_problem_email);
		// Makes the message field multi-line and wrapping; the email field keeps its layout
		// settings.
		editText_problem_tick.setSingleLine(false);
		editText_problem_tick.setHorizontallyScrolling(false);
		
		//提交按钮
		findViewById(R.id.imageView_problem_submit).setOnClickListener(this);
		// 默认标题左边按钮
		getBtn_Left().setOnClickListener(this);
	}

	/**
	 * onClick(返回，或校验输入后提交反馈)
	 * 
	 * @param v
	 * @Title: onClick
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish();
			break;
		case R.id.imageView_problem_submit:
			if (!TextUtils.isEmpty(editText_problem_tick.getText())) {
				if (!TextUtils.isEmpty(editText_problem_email.getText())) {
					if (StringUtil.isEmail(editText_problem_email.getText().toString())) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("feedbackContent", editText_problem_tick
									.getText());
							jsonObject.put("email", editText_problem_email
									.getText());
							// The account name saved under user_account, or an empty string when
							// none is stored.
							jsonObject.put("userName", PreferenceUtils
									.getPrefString(ProblemTickAcitivity.this,
											"user_account", ""));
						} catch (JSONException e) {
							// A JSONException only skips the remaining puts; the body is still
							// sent with whichever keys were already added.
							e.printStackTrace();
						}
						new ProblemAsyncTask().execute(jsonObject.toString());
					} else {
						MyToast.showShort(this, "请输入正确格式的邮箱");
					}
				} else {
					MyToast.showShort(this, "请输入邮箱地址");
				}
			} else {
				MyToast.showShort(this, "反馈的内容不能为空");
			}
			break;
		}
	}

	class ProblemAsyncTask extends AsyncTask<String, Void, Boolean> {
		private String reponse;

		@Override
		protected void onPostExecute(Boolean result) {
			// A network failure returns false, and nothing is shown in that case.
			if (result) {
				// Success depends on the reply text containing this phrase, not on the HTTP
				// status; any other reply keeps the screen open for another try.
				if (reponse.contains("提交成功")) {
					MyToast.showShort(ProblemTickAcitivity.this, "提交成功，谢谢反馈");
					finish();
				} else {
					MyToast.showShort(ProblemTickAcitivity.this, "提交失败，重新提交");
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				reponse = HttpUtils.doPost(
						Constant.POST_IP + "userinfo/feedback", params[0]);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}
}
