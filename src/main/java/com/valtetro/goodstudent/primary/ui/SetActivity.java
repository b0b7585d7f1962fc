/*
 * Settings screen with two switches stored as the boolean preferences "voice_remind" and
 * "video_wifi_use", both defaulting to false. decideState matches their icons to the stored values
 * at creation, and each tap writes the opposite value and swaps the icon. The other rows clear the
 * cached image directory or open further screens.
 */
package com.valtetro.goodstudent.primary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.util.DownImageUtil;
import com.valtetro.goodstudent.primary.util.FileUtils;
import com.valtetro.goodstudent.primary.util.MyToast;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;

public class SetActivity extends BaseActivity implements View.OnClickListener {
	private ImageView imageView_info_voice;
	private ImageView imageView_video_wifi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_set);
		initView();
		// Runs after initView, because it uses the image views that initView assigns.
		decideState();
	}

	private void initView() {
		setTitle(R.string.title_activity_set);
		getBtn_Left().setOnClickListener(this);
		findViewById(R.id.relativeLayout_set_clear).setOnClickListener(this);
		findViewById(R.id.relativeLayout_set_amend).setOnClickListener(this);
		findViewById(R.id.relativeLayout_set_problem).setOnClickListener(this);
		findViewById(R.id.relativeLayout_set_help).setOnClickListener(this);
		findViewById(R.id.relativeLayout_set_about).setOnClickListener(this);
		imageView_info_voice = (ImageView) findViewById(R.id.imageView_info_voice);
		imageView_video_wifi = (ImageView) findViewById(R.id.imageView_video_wifi);
		imageView_info_voice.setOnClickListener(this);
		imageView_video_wifi.setOnClickListener(this);
	}

	private void decideState() {
		if (PreferenceUtils.getPrefBoolean(SetActivity.this, "voice_remind", false)){
			imageView_info_voice
					.setImageResource(R.drawable.btn_setting_on);
		} else {
			imageView_info_voice
					.setImageResource(R.drawable.btn_setting_off);
		}
		if (PreferenceUtils.getPrefBoolean(SetActivity.this, "video_wifi_use", false)){
			imageView_video_wifi
					.setImageResource(R.drawable.btn_setting_on);
		} else {
			imageView_video_wifi
					.setImageResource(R.drawable.btn_setting_off);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish();
			break;
		case R.id.imageView_info_voice:
			// Reads the stored value and then writes the opposite together with the matching icon,
			// so the icon and the preference stay in step.
			if (PreferenceUtils.getPrefBoolean(this, "voice_remind", false)) {
				imageView_info_voice
						.setImageResource(R.drawable.btn_setting_off);
				PreferenceUtils.setPrefBoolean(SetActivity.this, "voice_remind", false);
			} else {
				imageView_info_voice
						.setImageResource(R.drawable.btn_setting_on);
				PreferenceUtils.setPrefBoolean(SetActivity.this, "voice_remind", true);
			}
			break;
		case R.id.imageView_video_wifi:
			if (PreferenceUtils.getPrefBoolean(this, "video_wifi_use", false)) {
				imageView_video_wifi
						.setImageResource(R.drawable.btn_setting_off);
				PreferenceUtils.setPrefBoolean(SetActivity.this, "video_wifi_use", false);
			} else {
				imageView_video_wifi
						.setImageResource(R.drawable.btn_setting_on);
				PreferenceUtils.setPrefBoolean(SetActivity.this, "video_wifi_use", true);
			}
			break;
		case R.id.relativeLayout_set_clear:
			// Deletes the directory at DownImageUtil.SDPATH; the toast is shown whatever the
			// outcome.
			FileUtils.deleteDir(DownImageUtil.SDPATH);
			MyToast.showShort(this, "清理成功");
			break;
		case R.id.relativeLayout_set_amend:
			// Navigation cases only build the intent; the single startActivity after the switch
			// launches it.
			intent = new Intent();
			intent.setClass(this, AmendAcitivity.class);
			break;
		case R.id.relativeLayout_set_problem:
			intent = new Intent();
			intent.setClass(this, ProblemTickAcitivity.class);
			break;
		case R.id.relativeLayout_set_help:
			intent = new Intent();
			intent.setClass(this, HelpActivity.class);
			break;
		case R.id.relativeLayout_set_about:
			intent = new Intent();
			intent.setClass(this, AboutUsActivity.class);
			break;
		default:
			break;
		}
		// The back, toggle, clear and default cases leave intent null, so nothing is launched for
		// them.
		if(intent != null)
			startActivity(intent);
	}
}
