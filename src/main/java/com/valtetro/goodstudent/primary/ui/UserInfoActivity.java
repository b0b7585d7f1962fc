package com.valtetro.goodstudent.primary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;
import com.valtetro.goodstudent.primary.main.AlbumHelper;
import com.valtetro.goodstudent.primary.util.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人信息：头像、用户名、手机号、年级
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_user_info);
		MyApplication.getInstance().addActvity(this);
		setTitle("个人信息");
		hideBtnRight();
		ivHead = (ImageView) findViewById(R.id.iv_head);
		ivHead.setOnClickListener(this);
		findViewById(R.id.layout_grade).setOnClickListener(this);
	}

	/** 头像和年级可能在下一级页面修改，返回时刷新 */
	@Override
	protected void onResume() {
		super.onResume();
		if (Constant.userInfo.imagePath == null || "".equals(Constant.userInfo.imagePath)) {
			ivHead.setImageResource(R.drawable.ic_head_default);
		} else {
			ImageLoader.getInstance().displayImage(Constant.userInfo.imagePath, ivHead);
		}
		((TextView) findViewById(R.id.tv_name)).setText(
				Constant.userInfo.nickName == null ? Constant.userInfo.userName : Constant.userInfo.nickName);
		((TextView) findViewById(R.id.tv_mobile)).setText(Constant.userInfo.mobile);
		((TextView) findViewById(R.id.tv_grade)).setText(Constant.userInfo.gradeCode == null ? ""
				: Stage_Grade_Service.getInstance().getGradeName(Constant.userInfo.gradeCode));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head:
			AlbumHelper helper = AlbumHelper.getHelper();
			helper.init(getApplicationContext());
			Intent intent = new Intent(this, SelectHeadActivity.class);
			intent.putExtra(SelectHeadActivity.EXTRA_IMAGE_LIST, helper.getImagesList());
			startActivity(intent);
			break;
		case R.id.layout_grade:
			startActivity(new Intent(this, ModifyBookTypeActivity.class));
			break;
		default:
			break;
		}
	}
}
