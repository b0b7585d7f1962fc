/*
 * Runs the main screen: a three-tab radio bar swaps the primary fragment through the base class's
 * switchPrimaryFragment, and switchTab adjusts the title bar for each tab. The subject button
 * opens a GridViewDialog listing the subject codes for the saved grade. A pick saves the code to
 * preferences, relabels the button and broadcasts "SUBJECT_CHANGED". The right image button opens
 * CaptureActivity when logged in and otherwise offers a login dialog. Volume keys drive the music
 * stream, and back must be pressed twice within two seconds to leave the app.
 */
package com.valtetro.goodstudent.primary.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.adapter.GridViewAdapter;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.MyToast;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 主界面
 */
public class HomeActivity extends FragmentGroupActivity implements
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup mainTab;
	private RadioButton tabTutor;
	private RadioButton tabError;
	private RadioButton tabMine;
	private RelativeLayout titleLayotu;
	private Button btnLeft, btnSubject;
	private ImageButton btnRight;
	private TextView tvTitle;
	private AudioManager audio;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
	 * the first press always show the toast.
	 */
	private long exitTime = 0;
	/**
	 * Kept as a field so the grid's item click listener can dismiss the dialog.
	 */
	private GridViewDialog dialogSubject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		MyApplication.getInstance().addActvity(HomeActivity.this);
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mainTab = (RadioGroup) findViewById(R.id.rg_tab_bar);
		tabTutor = (RadioButton) findViewById(R.id.rb_tab_tutor);
		tabError = (RadioButton) findViewById(R.id.rb_tab_error);
		tabMine = (RadioButton) findViewById(R.id.rb_tab_mine);
		titleLayotu = (RelativeLayout) findViewById(R.id.fl_title_bar);
		btnLeft = (Button) findViewById(R.id.base_btn_back);
		btnSubject = (Button) findViewById(R.id.base_btn_subject);
		tvTitle = (TextView) findViewById(R.id.activity_title);
		
		// 选择学科
		btnSubject.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The subject list is rebuilt on each click from the grade code stored under
				// "default_grade_code", with an empty string when none is saved.
				dialogSubject = new GridViewDialog(HomeActivity.this,
						"选学科",
						Stage_Grade_Service.getInstance()
								.getSubjectWithConfig(PreferenceUtils.getPrefString(
										HomeActivity.this,
										"default_grade_code", "")));
				dialogSubject.show();
			}
		});

		btnRight = (ImageButton) findViewById(R.id.base_ib_right);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scanning needs both a non-null login object and a true login status.
				if ((Constant.userLogin != null) && Constant.userLogin.getLoginStatus()) {
					final Intent intent = new Intent(HomeActivity.this,
							CaptureActivity.class);
					startActivity(intent);
				} else {
					showDialog("未登录状态下不能进行扫描，请先进行登录！", "取消","登录");
				}
			}
			
			// Builds a two-button dialog from a layout: the left button only dismisses it; the
			// right one starts LoginActivity and then dismisses it.
			private void showDialog(String content, final String cannel, final String confirm) {
				final View view = View.inflate(HomeActivity.this, R.layout.dialog_two_button, null);
				TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
				tvContent.setText(content);
				Button btnLeft = (Button) view.findViewById(R.id.btn_cannel);
				btnLeft.setText(cannel);
				Button btnRight = (Button) view.findViewById(R.id.btn_confirm);
				btnRight.setText(confirm);
				
				tvContent.setText(content);
				final AlertDialog dialog = new AlertDialog.Builder(HomeActivity.this).create();
				view.findViewById(R.id.btn_cannel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				view.findViewById(R.id.btn_confirm).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
								startActivity(intent);
								dialog.dismiss();
							}
						});
				dialog.show();
				// The custom view is placed on the window after show(), since an AlertDialog
				// installs its own content when first shown and would replace a view set earlier.
				dialog.getWindow().setContentView(view);
			}
		});
		mainTab.setOnCheckedChangeListener(this);
	}
	
	@Override
	protected void onResume() {
		// Read on every resume, so a subject changed elsewhere shows on the button when this
		// screen returns; an unset code is looked up as an empty string.
		String defaultSubject = PreferenceUtils.getPrefString(this, "default_subject_code", "");
		btnSubject.setText(Stage_Grade_Service.getInstance().getSubjectName(defaultSubject));
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void switchTab(int resid) {
		// Checks the matching radio button and sets up the title bar before asking the base class
		// to swap the fragment; any other id throws IllegalArgumentException before any fragment
		// swap.
		switch (resid) {
		case R.id.rb_tab_tutor:
			tabTutor.setChecked(true);
			tvTitle.setText("辅导");
			btnLeft.setVisibility(View.GONE);
			btnRight.setVisibility(View.VISIBLE);
			btnSubject.setVisibility(View.VISIBLE);
			titleLayotu.setVisibility(View.VISIBLE);
			break;
		case R.id.rb_tab_error:
			tabError.setChecked(true);
			tvTitle.setText(getResources().getString(R.string.error));
			btnLeft.setVisibility(View.GONE);
			btnRight.setVisibility(View.GONE);
			btnSubject.setVisibility(View.GONE);
			titleLayotu.setVisibility(View.VISIBLE);
			break;
		case R.id.rb_tab_mine:
			tabMine.setChecked(true);
			// The mine tab hides the whole title bar, so the back and right buttons keep whatever
			// visibility the previous tab set.
			titleLayotu.setVisibility(View.GONE);
			btnSubject.setVisibility(View.GONE);
			break;
		default:
			throw new IllegalArgumentException();
		}
		switchPrimaryFragment(resid);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switchTab(checkedId);
	}

	@Override
	protected void initPrimaryFragment() {
		// The screen opens on the tutor tab.
		switchTab(R.id.rb_tab_tutor);
	}

	@Override
	protected Class getPrimaryFragmentClass(int resid) {
		Class clazz;
		// Tutor maps to Tab_TutorActivity, error to Tab_CasperActivity and mine to
		// Tab_MineActivity; any other id throws.
		switch (resid) {
		case R.id.rb_tab_tutor:
			clazz = Tab_TutorActivity.class;
			break;
		case R.id.rb_tab_error:
			clazz = Tab_CasperActivity.class;
			break;
		case R.id.rb_tab_mine:
			clazz = Tab_MineActivity.class;
			break;
		default:
			throw new IllegalArgumentException();
		}
		return clazz;
	}

	@Override
	protected Bundle getPrimaryFragmentArguments(int resid) {
		// No tab fragment receives arguments.
		return null;
	}

	@Override
	protected int getPrimaryFragmentStubId() {
		return R.id.fragment_stub;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Volume keys raise or lower the music stream with on-screen UI and a sound and return
		// true; back runs exit() and returns false; other keys go to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;
		case KeyEvent.KEYCODE_BACK:
			flag = false;
			exit();
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
	
	public void exit() {
		// Example: with exitTime 0, a press at 10000 ms shows the toast and stores 10000; a press
		// at 11500 is 1500 ms later, which is not over 2000, so the app exits; a press at 12500
		// instead would show the toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			MyToast.show(this, "再按一次退出程序", Toast.LENGTH_SHORT);
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			MyApplication.getInstance().exit();
		}
	}
	
	/**
	 * Dialog that shows a list of subject codes in a grid under a title; both are fixed at
	 * construction and bound when the dialog is created.
	 */
	class GridViewDialog extends Dialog
	{
		private Context context;
		private List<String> mlist;
		private String title;		
		public GridViewDialog(Context context, String title, List<String> list)
		{ 
			super(context,R.style.Translucent_NoTitle);
			this.context=context; 
			this.title=title;
			mlist = list;
		}

	    @Override
	    protected void onCreate(Bundle savedInstanceState)
	    {
	    	this.setContentView(R.layout.dialog_gridview); 
	    	
	    	GridView myGridView = (GridView) findViewById(R.id.gv_dialog);
			TextView tvTitle = (TextView) findViewById(R.id.dialog_title);
			tvTitle.setText(title);
			GridViewAdapter adapter = new GridViewAdapter(context, mlist);
			myGridView.setAdapter(adapter);
			myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Gives the tapped cell the pressed-option background and every other child
					// the plain option background.
					for (int i = 0; i < parent.getCount(); i++) {
						View v = parent.getChildAt(i);
						if (position == i) {
							view.setBackgroundResource(R.drawable.btn_option_p);
						} else {
							v.setBackgroundResource(R.drawable.option_clicked);
				    	}
				}
					// mlist holds subject codes: the picked code is saved, its name is looked up
					// for the button label, and the broadcast lets other components react to the
					// change.
					PreferenceUtils.setPrefString(HomeActivity.this, "default_subject_code", mlist.get(position));
					btnSubject.setText(Stage_Grade_Service.getInstance().getSubjectName(mlist.get(position)));
					Intent intent = new Intent("SUBJECT_CHANGED");
					sendBroadcast(intent);
					dialogSubject.dismiss();
					dialogSubject.dismiss();
			}
			});
	    }
	 }

}
