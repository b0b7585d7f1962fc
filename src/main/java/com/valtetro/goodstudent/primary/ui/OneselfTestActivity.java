/*
 * Introduces the self test: it shows a bouncing guide arrow and opens VolumeActivity when the
 * start button is pressed. It registers with MyApplication through addFightingActvity rather than
 * addActvity, and the left title button only finishes it.
 */
package com.valtetro.goodstudent.primary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;

public class OneselfTestActivity extends BaseActivity {

	private Button startTestButton;
	private ImageView iv_guidejiantou;
	private Button btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_oneselftest);
		MyApplication.getInstance().addFightingActvity(this);
		initView();

		// 引导动画
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,
				18);
		translateAnimation.setDuration(180);
		translateAnimation.setRepeatCount(Animation.INFINITE);
		translateAnimation.setRepeatMode(Animation.REVERSE);
		iv_guidejiantou.startAnimation(translateAnimation);

	}

	private void initView() {
		setTitle(R.string.title_activity_oneselftest);
		hideBtnRight();

		startTestButton = (Button) findViewById(R.id.btn_startTest);
		iv_guidejiantou = (ImageView) findViewById(R.id.iv_guidejiantou);

		// 返回按钮
		btn_back = getBtn_Left();
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 开始自测按钮
		startTestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						OneselfTestActivity.this.getApplicationContext(),
						VolumeActivity.class);
				startActivity(intent);

			}
		});
	}

}
