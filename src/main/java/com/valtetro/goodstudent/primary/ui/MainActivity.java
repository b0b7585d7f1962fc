/*
 * First-run setup screen: the user picks a grade and a textbook, then starts into HomeActivity.
 * The chosen grade code lives in the "default_grade_code" preference. onResume reads it back and
 * refreshes the grade label, the textbook-selected marker and the start button. GradeDialog writes
 * that preference and calls onResume directly so the screen updates at once. The "has account"
 * link to LoginActivity is hidden only when a logged-in login and user info are both held
 * globally.
 */
package com.valtetro.goodstudent.primary.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.adapter.GridView_GradeAdapter;
import com.valtetro.goodstudent.primary.bean.GradeEntity;
import com.valtetro.goodstudent.primary.bean.StageEntity;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.MyToast;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;

import java.util.List;

/**
 * 首次登陆界面
 * 
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private Button btnStart;
	private TextView tvHasAccount;// 已有账号
	private TextView tvGrade;// 年级名称
	private View rlTextbook;
	/**
	 * Loaded from preferences in onResume, with "" when no grade has been chosen. The textbook
	 * click treats "" as "no grade yet".
	 */
	private String gradeCode;// 年级编号
	private GradeDialog gradeDialog;
	/**
	 * Set in onResume from the local store; the start button works only when it is true.
	 */
	private boolean isSelected;// 判断教材是否被选中
	private ImageView ivSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_main);
		findView();

	}

	private void findView() {

		hideTitleView();
		View rlGrade = findViewById(R.id.rl_grade);// 年级选择界面
		rlGrade.setOnClickListener(this);
		rlTextbook = findViewById(R.id.rl_textBook);
		rlTextbook.setOnClickListener(this);
		btnStart = (Button) findViewById(R.id.btn_start);
		btnStart.setOnClickListener(this);
		tvGrade = (TextView) findViewById(R.id.tv_grade);
		findViewById(R.id.rl_textBook).setOnClickListener(this);
		tvHasAccount = (TextView) findViewById(R.id.hasAccount);// 已有账号
		tvHasAccount.setOnClickListener(this);
		ivSelected = (ImageView) findViewById(R.id.iv_jiantou);

	}

	/**
	 * Recomputes all selection-dependent UI from preferences and the local store, so the screen is
	 * correct after returning from SelectTextbooksActivity or LoginActivity. A null grade name is
	 * shown as an empty label.
	 */
	@Override
	protected void onResume() {
		gradeCode = PreferenceUtils.getPrefString(MainActivity.this,
				"default_grade_code", "");
		tvGrade.setText(Stage_Grade_Service.getInstance().getGradeName(
				gradeCode) == null ? "" : Stage_Grade_Service.getInstance()
				.getGradeName(gradeCode));

		// 判断教材是否被选择,
		isSelected = Stage_Grade_Service.getInstance()
				.SelectedBookType_Grade(gradeCode);
		if (isSelected) {
			ivSelected.setImageResource(R.drawable.radio_p);
			btnStart.setBackgroundResource(R.drawable.btn_start_clicked);
		} else {
			ivSelected.setImageResource(R.drawable.ic_listview_item_right);
			btnStart.setBackgroundResource(R.drawable.login_dis);
		}

		// 判断用户登录状态
		if (Constant.userLogin != null && Constant.userLogin.getLoginStatus()
				&& Constant.userInfo != null) {
			tvHasAccount.setVisibility(View.GONE);
		} else {
			tvHasAccount.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Grades come from the first stage only. If the local store has no stages, a network check
		// decides between starting initGradeDB and showing a toast; the user must then tap again
		// to get the dialog.
		case R.id.rl_grade:
			List<StageEntity> stages = Stage_Grade_Service.getInstance()
					.getAllStage();
			if (!stages.isEmpty()) {
				List<GradeEntity> list = Stage_Grade_Service.getInstance()
						.getGradeByStage(stages.get(0).getCode());
				gradeDialog = new GradeDialog(MainActivity.this, "选择学年", list);
				gradeDialog.show();

			} else {
				if (HttpUtils.isNetworkAvailable(this)) {
					MyApplication.getInstance().initGradeDB();
				} else {

					MyToast.showShort(this, "当前网络不可用！");
				}
			}

			break;
		case R.id.rl_textBook:
			if (gradeCode.equals("")) {
				MyToast.showShort(this, "请先选择学年...");
			} else {
				Intent tIntent = new Intent(MainActivity.this,
						SelectTextbooksActivity.class);
				startActivity(tIntent);
			}

			break;
		// Takes the first subject configured for the grade as the default subject. finish removes
		// this screen so Back from HomeActivity does not return to it.
		case R.id.btn_start:
			if (isSelected) {
				// 点击开始进入到主界面
				String defaultSubject = Stage_Grade_Service.getInstance()
						.getSubjectWithConfig(gradeCode).get(0);
				PreferenceUtils.setPrefString(this, "default_subject_code",
						defaultSubject);
				Intent intent = new Intent(MainActivity.this, HomeActivity.class);
				startActivity(intent);
				finish();
			} else {
				MyToast.showShort(this, "请选择学年及教材...");
			}
			break;

		case R.id.hasAccount:
			// 已有帐号点击进入到登录界面
			Intent intent2 = new Intent(MainActivity.this, LoginActivity.class);
			startActivity(intent2);
			break;
		}

	}

	/**
	 * Grid dialog listing grades. A tap saves the chosen grade and refreshes the owning activity.
	 */
	class GradeDialog extends Dialog {

		private Context context;
		private List<GradeEntity> mlist;
		private String title;

		public GradeDialog(Context context, String title, List<GradeEntity> list) {
			super(context, R.style.Translucent_NoTitle);
			this.context = context;
			this.title = title;
			this.mlist = list;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setContentView(R.layout.dialog_gridview);
			GridView myGridView = (GridView) findViewById(R.id.gv_dialog);
			TextView tvTitle = (TextView) findViewById(R.id.dialog_title);
			tvTitle.setText(title);
			GridView_GradeAdapter adapter = new GridView_GradeAdapter(context,
					mlist);
			myGridView.setAdapter(adapter);
			myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Only child views currently on screen are walked: the tapped one gets the
					// pressed background and the rest get the normal one.
					for (int i = 0; i < parent.getChildCount(); i++) {

						View v = parent.getChildAt(i);
						if (v == view) {
							view.setBackgroundResource(R.drawable.btn_option_p);
						} else {
							v.setBackgroundResource(R.drawable.option_clicked);
						}
					}
					GradeDialog.this.dismiss();
					rlTextbook.setEnabled(true);
					tvGrade.setText(mlist.get(position).getGradeName());

					// Saved before onResume runs, so the refresh reads the new grade code and
					// recomputes isSelected for it.
					PreferenceUtils.setPrefString(context,
							"default_grade_code", mlist.get(position)
									.getCode());
					onResume();
				}
			});
		}

	}
}
