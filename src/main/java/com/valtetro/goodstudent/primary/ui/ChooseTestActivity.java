/*
 * Shows one button per unit-test type fetched from the server. onCreate reads ctbCode from the
 * launching intent, and initView sets up the back button and starts GetTypeTask, which posts to
 * Constant.FIGHT_IP + "test/getTestType" behind a progress dialog. On success the response is
 * parsed into TestTypes and initData adds a button for each entry. Every button logs the
 * "ENTER_UNIT_TEST" event and opens TestTypeActivity with the same ctbCode, whichever type was
 * tapped.
 */
package com.valtetro.goodstudent.primary.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.TestTypeEntity;
import com.valtetro.goodstudent.primary.bean.TestTypes;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.DialogUtil;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.JsonUtil;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;

/**
 * 选择单元测试 
 */
public class ChooseTestActivity extends BaseActivity{

	/**
	 * Container that receives the buttons created by initData.
	 */
	private LinearLayout llChooseType;
	/**
	 * Taken from the launching intent and passed unchanged to TestTypeActivity by every button.
	 */
	private String ctbCode;
	private String booktype;//书本类型
	/**
	 * One field shared by all buttons; each click replaces it with a new Intent.
	 */
	private Intent intent;
	private Button backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_choose_test);
		MyApplication.getInstance().addFightingActvity(this);
		ctbCode=getIntent().getStringExtra("ctbCode");
		initView();
	}
	/**
	 * 初始化界面值
	 */
	private void initView() {
		//获取默认的学科和年级
		String userSubject = PreferenceUtils.getPrefString(this,"default_subject_code","");
		// The saved default grade and subject codes, empty if never stored, are the keys for the
		// book-type lookup.
		String gradeCode = PreferenceUtils.getPrefString(this, "default_grade_code","");
		//根据年级和学科获取版本类型
		booktype = Stage_Grade_Service.getInstance().getBookTypeWithConfig(gradeCode,userSubject);
		hideBtnRight();
		llChooseType=(LinearLayout) findViewById(R.id.ll_choose_testtype);
		backButton = getBtn_Left();
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The URL and the string "1" become params[0] and params[1]; the second is sent as the
		// POST body.
		String url=Constant.FIGHT_IP+"test/getTestType";
		GetTypeTask typeTask=new GetTypeTask();
		typeTask.execute(url,"1");
	}
	/**
	 * 初始化数据。动态添加button
	 */
	private void initData(List<TestTypeEntity> list) {
		System.out.println(list.size()+"===size");
		for (int i = 0; i < list.size(); i++) {
			// Each button fills the width, is 140 px tall and has white 24-size text with the
			// unit-test background selector.
			Button btn= new Button(getApplicationContext());
			LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 140);
			btn.setLayoutParams(p);
			btn.setTextColor(Color.WHITE);
			btn.setTextSize(24);
			btn.setText(list.get(i).getTypeName());
			btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.choose_danyuantest_selector));
			// The listener does not use the type of its button, so all buttons start the same
			// screen with the same extra.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(ChooseTestActivity.this, "ENTER_UNIT_TEST");
					intent=new Intent(getApplicationContext(),TestTypeActivity.class);
					intent.putExtra("ctbCode",ctbCode);
					startActivity(intent);
				}
			});
			// The same padding is set again on every pass; for an empty list it is never set.
			llChooseType.setPadding(40, 40, 40, 30);
			llChooseType.addView(btn);
		}
	}

	/**
	 * 获取单元测试类型异步任务
	 */
	class GetTypeTask extends AsyncTask<String, Void, Boolean>{
		/**
		 * Holds the response body; in onPostExecute it is reached as this.result, because the
		 * Boolean parameter there has the same name.
		 */
		private String result;
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				result = HttpUtils.doPost(params[0],params[1]);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		@Override
		protected void onPreExecute() {
			// The dialog is shown before the request starts, and onPostExecute closes it first on
			// every outcome.
			DialogUtil.showProgressDialog(ChooseTestActivity.this, "\u6570\u636e\u52a0\u8f7d\u4e2d... ");
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Boolean result) {
			DialogUtil.closeProgressDialog();
			// On an IOException no buttons are added, so the screen stays empty after the dialog
			// closes.
			if (result) {
				TestTypes testTypes= JsonUtil.getEntityFromJson(this.result,TestTypes.class);
				initData(testTypes.getTestTypes());
			}
			super.onPostExecute(result);
		}
	}
}
