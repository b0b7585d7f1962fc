/*
 * A screen with two ways into a PK match: a random opponent or the list of recent opponents.
 * onClick first checks the login state kept in Constant's static fields. If the user is not logged
 * in, it shows a two-button dialog whose confirm button opens LoginActivity. The random button
 * builds a JSON request and runs MatchUserTask, which posts it off the main thread. On success it
 * opens WaittingActivity with the first user found. The recent button goes straight to
 * MatchingRecentlyActivity.
 */
package com.valtetro.goodstudent.primary.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.UserBean;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.DialogUtil;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.JsonUtil;
import com.valtetro.goodstudent.primary.util.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 战学霸：随机对手或最近对手
 */
public class WarCasperActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_war_casper);
		MyApplication.getInstance().addActvity(this);
		setTitle("战学霸");
		hideBtnRight();
		findViewById(R.id.btn_random).setOnClickListener(this);
		findViewById(R.id.btn_recent).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All three checks must pass. A user who is logged out, or who has no cached user info,
		// never reaches either button's action.
		if (Constant.userLogin == null || !Constant.userLogin.getLoginStatus() || Constant.userInfo == null) {
			showDialog("未登录状态下不能进行PK，请先进行登录！", "取消", "登录");
			return;
		}
		switch (v.getId()) {
		case R.id.btn_random:
			// If building the JSON throws, jsonString stays null and the task is still started
			// with that null.
			String jsonString = null;
			try {
				JSONObject params = new JSONObject();
				params.put("username", Constant.userLogin.getUserInfo().getUserName());
				params.put("pkType", 0);
				params.put("area", "");
				params.put("city", "");
				jsonString = params.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new MatchUserTask().execute(jsonString);
			break;
		case R.id.btn_recent:
			startActivity(new Intent(this, MatchingRecentlyActivity.class));
			break;
		default:
			break;
		}
	}

	/** 登录提示对话框 */
	private void showDialog(String content, String leftStr, String rightStr) {
		View view = View.inflate(this, R.layout.dialog_two_button, null);
		((TextView) view.findViewById(R.id.tv_content)).setText(content);
		((Button) view.findViewById(R.id.btn_cannel)).setText(leftStr);
		((Button) view.findViewById(R.id.btn_confirm)).setText(rightStr);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		view.findViewById(R.id.btn_cannel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login screen is started before the dialog is dismissed. Cancel only
				// dismisses, so the user stays on this screen.
				startActivity(new Intent(WarCasperActivity.this, LoginActivity.class));
				dialog.dismiss();
			}
		});
		dialog.show();
		// The content is set only after show(), because show() is when AlertDialog installs its
		// own layout. If the view were set earlier, that layout would overwrite it.
		dialog.getWindow().setContentView(view);
	}

	/** 匹配随机对手 */
	class MatchUserTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Each click creates a new task, so this list starts empty every time. It is filled in
		 * doInBackground and read in onPostExecute, which AsyncTask orders on the main thread.
		 */
		private List<UserBean> matchUsers = new ArrayList<UserBean>();

		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(WarCasperActivity.this, "数据加载中...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// params[0] is the JSON built in onClick. Any exception, whether from the network
				// or from parsing, becomes a false result rather than a crash.
				matchUsers.addAll(JsonUtil.jsonToList(HttpUtils.doPost(Constant.POST_IP + "pk/get/finduser.json", params[0]), UserBean.class));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			DialogUtil.closeProgressDialog();
			// A successful call that returns no users falls through to the same toast as a failed
			// one.
			if (result && matchUsers.size() > 0) {
				Intent intent = new Intent(WarCasperActivity.this, WaittingActivity.class);
				// Only the first user is used; any further matches are ignored.
				intent.putExtra("MATCH_USER", matchUsers.get(0));
				intent.putExtra("PK_TYPE", 0);
				startActivity(intent);
			} else {
				MyToast.showShort(WarCasperActivity.this, "没找到符合条件的数据...");
			}
		}
	}
}
