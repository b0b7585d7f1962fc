/*
 * Shows a title-bar screen titled 关于我们 without the right button, and fills the version text view
 * with the version string from the application instance.
 */
package com.valtetro.goodstudent.primary.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_about_us);
		setTitle("关于我们");
		hideBtnRight();
		((TextView) findViewById(R.id.tv_version)).setText("版本号：" + MyApplication.getInstance().getVersion());
	}
}
