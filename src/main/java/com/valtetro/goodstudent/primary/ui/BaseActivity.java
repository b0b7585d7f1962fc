/*
 * Gives subclasses a shared title bar with a back button, title text and right button over a
 * content container. onCreate builds the frame and wires the back button to finish. Subclasses
 * call super.onCreate first and then setContentLayout, since the container and title view are only
 * looked up there.
 */
package com.valtetro.goodstudent.primary.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;

/**
 * 带标题栏的基础界面：返回按钮、标题、右侧按钮（默认显示，无文字、透明背景），
 * 界面内容由 setContentLayout 放在标题栏下方。
 */
public class BaseActivity extends Activity {

	private View titleView;
	private Button btnLeft;
	private Button btnRight;
	private TextView tvTitle;
	private ViewGroup contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before any content is set, so it comes before the
		// base layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.activity_base);
		titleView = findViewById(R.id.fl_title_bar);
		btnLeft = (Button) findViewById(R.id.base_btn_back);
		btnRight = (Button) findViewById(R.id.base_btn_right);
		tvTitle = (TextView) findViewById(R.id.activity_title);
		contentLayout = (ViewGroup) findViewById(R.id.base_content);
		// Starts the bar with the activity's current title until a subclass calls setTitle.
		tvTitle.setText(getTitle());
		// 子界面设置自己的监听之前，返回按钮关闭界面
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 把界面布局放到标题栏下方的内容容器中。
	 */
	public void setContentLayout(int layoutResId) {
		// Clears whatever an earlier call inflated, so only one layout sits in the container.
		contentLayout.removeAllViews();
		LayoutInflater.from(this).inflate(layoutResId, contentLayout, true);
	}

	/**
	 * 标题栏下方的内容容器。
	 */
	public View getContentLayout() {
		return contentLayout;
	}

	public Button getBtn_Left() {
		return btnLeft;
	}

	public Button getBtn_Right() {
		return btnRight;
	}

	public void hideBtnRight() {
		btnRight.setVisibility(View.GONE);
	}

	/**
	 * 隐藏整个标题栏。
	 */
	public void hideTitleView() {
		titleView.setVisibility(View.GONE);
	}

	/**
	 * Activity 的 setTitle(int) 也经过这里。
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Keeps the bar text in step with the window title.
		tvTitle.setText(title);
	}
}
