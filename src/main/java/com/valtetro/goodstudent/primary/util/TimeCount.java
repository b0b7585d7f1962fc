/*
 * Countdown for a verification-code button: each tick keeps it unclickable and shows the remaining
 * seconds in the pressed style; finishing restores its label, background, white text and
 * clickability.
 */
package com.valtetro.goodstudent.primary.util;

import android.os.CountDownTimer;
import android.widget.Button;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;

public class TimeCount extends CountDownTimer{

	private Button btnButton;
	
	public TimeCount(long millisInFuture, long countDownInterval,Button btn) {
		super(millisInFuture, countDownInterval);
		this.btnButton =btn;
	}

	@Override
	public void onFinish() {//计时结束
		 btnButton.setText("获取验证码");
		 btnButton.setBackgroundResource(R.drawable.sign_moren);
		 btnButton.setClickable(true);
		 btnButton.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.white));
	}

	@Override
	public void onTick(long millisUntilFinished) {//计时过程
		btnButton.setClickable(false);//防止重复点击
		btnButton.setBackgroundResource(R.drawable.sign_moren_p);
	    // Integer division drops the fraction, so 59,400 ms left shows as 59秒.
	    btnButton.setText(millisUntilFinished/1000 + "秒");
	    btnButton.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.page_or));
	}

}
