/*
 * Shows the payment-success page, then after three seconds opens TestReportActivity with the test
 * code from the launching intent and a reportId of 0, unless the page is destroyed first.
 */
package com.valtetro.goodstudent.primary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @className PaySucressActivity.java
 * @description 支付成功页面，延时后跳转到测试报告
 */
public class PaySucressActivity extends BaseActivity implements View.OnClickListener {

	private int reportId = 0;
	private String testCode;
	private Intent intent;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_pay_sucress);
		MyApplication.getInstance().addActvity(this);
		MyApplication.getInstance().addFightingActvity(this);
		initView();
		initData();
	}
	private void initData() {
		// 调到报告
		// 定义一个Timer
		intent = new Intent();
		timer = new Timer();
		// The task runs on the Timer's own thread, not the UI thread; it starts the report screen
		// and then calls removeAllFightingActvity.
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				intent.setClass(PaySucressActivity.this, TestReportActivity.class);
				intent.putExtra("reportId", reportId);
				intent.putExtra("testCode", testCode);
				startActivity(intent);
				MyApplication.getInstance().removeAllFightingActvity();

			}

		};
		// 3000ms 后执行task
		timer.schedule(task, 3000);
	}
	
	@Override
	protected void onDestroy() {
		// 离开本页后不再跳转到报告
		timer.cancel();
		super.onDestroy();
	}

	private void initView() {
		setTitle("支付报告费用");
		//无右按钮
		hideBtnRight();
		testCode = getIntent().getStringExtra("testCode");
		// 默认标题左边按钮
		getBtn_Left().setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id. base_btn_back:
			finish();
			break;
		
		}
	}
	

}
