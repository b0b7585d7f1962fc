/*
 * Shows the help layout with a title, and a back button that closes the screen.
 */
package com.valtetro.goodstudent.primary.ui;

import android.os.Bundle;
import android.view.View;

import com.valtetro.goodstudent.primary.R;

/**
 * 帮助
 *
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_help);
		initView();
	}

	private void initView() {
		setTitle(R.string.title_activity_help);
		getBtn_Left().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
