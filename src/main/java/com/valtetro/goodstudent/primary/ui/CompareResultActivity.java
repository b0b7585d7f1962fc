/*
 * Shows the outcome of a two-player quiz match using only the values passed in the launching
 * Intent: the score, each side's answer time, both players' avatars, and per-question grids. The
 * winner is decided by correct answers first and elapsed time second. "Continue" either posts a
 * new opponent search through MatchUserTask and opens WaittingActivity, or opens
 * MatchingRecentlyActivity. "Share" hands the match code and an image path to ShareUtils. The
 * share callbacks turn each outcome into a Message and pass it through UIHandler to handleMessage,
 * which shows toasts or logs an analytics event.
 */
package com.valtetro.goodstudent.primary.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.adapter.GridView_CompareResultAdapter;
import com.valtetro.goodstudent.primary.bean.ExerciseEntity;
import com.valtetro.goodstudent.primary.bean.UserBean;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.DialogUtil;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.JsonUtil;
import com.valtetro.goodstudent.primary.util.MyToast;
import com.valtetro.goodstudent.primary.util.ShareUtils;
import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 比试结果界面
 */
public class CompareResultActivity extends BaseActivity implements
		View.OnClickListener, PlatformActionListener, Handler.Callback {
	/**
	 * Match code from the CODE extra; it is read only when sharing.
	 */
	private String code;
	/** 对手信息 */
	private UserBean matchUser;
	/** 试题实体列表 */
	private ArrayList<ExerciseEntity> testsEntitys = new ArrayList<ExerciseEntity>();
	/** 自己答题结果 */
	private ArrayList<String> resultList_mine = new ArrayList<String>();
	/** 对手答题结果 */
	private ArrayList<String> resultList_other = new ArrayList<String>();
	/** 自己答对题目数 */
	private int rightCount_mine = 0;
	/** 对手答对题目数 */
	private int rightCount_other = 0;
	/** 自己答题时长,单位:秒 */
	private long time_mine;
	/** 对手答题时长,单位:秒 */
	private long time_other;
	/** 比试类型 */
	private int pkType;
	/** 答题结果列表 */
	private GridView gv_mine_result, gv_other_result;
	/**
	 * Message.what codes understood by handleMessage: onError sends MSG_TOAST with the Throwable,
	 * and onComplete and onCancel send MSG_ACTION_CCALLBACK with arg1 set to 1 or 3.
	 */
	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;
	private ImageView ivResult;
	/**
	 * Volatile because the thread started in onCreate writes it and the share click reads it on
	 * the UI thread.
	 */
	private volatile String shareImage;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_result);
		getContentLayout().setBackgroundResource(R.drawable.compare_bg);
		MyApplication.getInstance().addActvity(this);
		ShareSDK.initSDK(this);
		setTitle("战果");
		// The image path is resolved on its own thread so onCreate is not held up by it.
		new Thread() {
			@Override
			public void run() {
				shareImage = ShareUtils.initImagePath(CompareResultActivity.this);
			}
		}.start();
		Intent mIntent = getIntent();
		code = mIntent.getStringExtra("CODE");
		pkType = mIntent.getIntExtra("PK_TYPE", 0);
		rightCount_mine = mIntent.getIntExtra("RIGHT_COUNT_MINE", 0);
		rightCount_other = mIntent.getIntExtra("RIGHT_COUNT_OTHER", 0);
		matchUser = (UserBean) mIntent.getSerializableExtra("MATCH_USER");
		resultList_mine = mIntent.getStringArrayListExtra("RESULT_LIST_MINE");
		resultList_other = mIntent.getStringArrayListExtra("RESULT_LIST_OTHER");
		time_mine = mIntent.getLongExtra("TIME_MINE", 0);
		time_other = mIntent.getLongExtra("TIME_OTHER", 0);
		// Bundle.getSerializable returns Object, so this unchecked cast is why onCreate carries
		// @SuppressWarnings; question i in this list lines up with entry i of both result lists.
		testsEntitys = (ArrayList<ExerciseEntity>) mIntent.getExtras()
				.getSerializable("TESTS");
		// Must run after every extra is read, because findView builds the views from these fields.
		initView();
	}

	private void initView() {
		hideBtnRight();
		getBtn_Left().setOnClickListener(this);
		findView();
	}

	private void findView() {
		ivResult = (ImageView) findViewById(R.id.iv_result);
		Button btnContinue = (Button) findViewById(R.id.btn_continue);
		btnContinue.setOnClickListener(this);
		Button btnShare = (Button) findViewById(R.id.btn_share);
		btnShare.setOnClickListener(this);
		RoundedView myHead = (RoundedView) findViewById(R.id.iv_headPortrait_mine);
		RoundedView otherHead = (RoundedView) findViewById(R.id.iv_headPortrait_other);
		TextView tvScore = (TextView) findViewById(R.id.tv_score);
		// For example, 8 right against 6 shows "8-6".
		tvScore.setText(rightCount_mine + "-" + rightCount_other);
		TextView tvOtherName = (TextView) findViewById(R.id.tv_otherName);

		TextView tvMineTime = (TextView) findViewById(R.id.tv_mine_time);
		tvMineTime.setText("time:" + time_mine + "s");
		TextView tvOtherTime = (TextView) findViewById(R.id.tv_other_time);
		tvOtherTime.setText("time:" + time_other + "s");
		gv_mine_result = (GridView) findViewById(R.id.gv_mine_result);
		gv_other_result = (GridView) findViewById(R.id.gv_other_result);
		// 图标显示
		if (rightCount_mine == rightCount_other) {// 答对题数相同，比较用时

			// With equal scores the faster player wins: if both got 7 right in 40s and 35s,
			// time_mine > time_other, so the lost image is shown; equal times give the draw image.
			if (time_mine == time_other) {
				ivResult.setImageResource(R.drawable.ic_deuce_bg);
			} else if (time_mine > time_other) {
				ivResult.setImageResource(R.drawable.ic_lost_bg);
			} else {
				ivResult.setImageResource(R.drawable.ic_win_bg);
			}
		} else if (rightCount_mine > rightCount_other) {// 胜利
			ivResult.setImageResource(R.drawable.ic_win_bg);

		} else {
			ivResult.setImageResource(R.drawable.ic_lost_bg);
		}
		// 判断头像是否为空
		if ("".equals(Constant.userInfo.imagePath)
				|| Constant.userInfo.imagePath == null) {
			myHead.setImageResource(R.drawable.ic_head_default);
		} else {
			ImageLoader.getInstance().displayImage(Constant.userInfo.imagePath,
					myHead);
		}
		// 判断对手头像是否为空
		if ("".equals(matchUser.imagePath) || matchUser.imagePath == null) {
			otherHead.setImageResource(R.drawable.default_other_head);
		} else {
			ImageLoader.getInstance().displayImage(matchUser.imagePath,
					otherHead);
		}
		// 显示昵称，没有昵称时显示用户名
		tvOtherName
				.setText(matchUser.nickName == null ? matchUser.userName
						: matchUser.nickName);
		// Both adapters share the same question list and differ only in whose answers they mark;
		// only the player's own grid gets a click handler.
		GridView_CompareResultAdapter adapter = new GridView_CompareResultAdapter(
				this, testsEntitys, resultList_mine);
		gv_mine_result.setAdapter(adapter);
		GridView_CompareResultAdapter adapter_other = new GridView_CompareResultAdapter(
				this, testsEntitys, resultList_other);
		gv_other_result.setAdapter(adapter_other);
		// 查看答题详情
		gv_mine_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CompareResultActivity.this,
						ExerciseInfoActivity.class);
				// The tapped position indexes testsEntitys and resultList_mine together, so the
				// two lists must stay aligned question by question.
				intent.putExtra("EXERCISE_ENTITY",
						testsEntitys.get(position));
				intent.putExtra("SELECTED_OPTION",
						resultList_mine.get(position));
				intent.putExtra("TEST_INDEX", position);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish();
			break;
		case R.id.btn_continue:
			// A pkType of 0 asks the server for a fresh opponent; any other type goes to the
			// recent-match screen and closes this one.
			if (pkType == 0) {
				JSONObject params;
				String jsonString = null;
				try {

					// The request body is built here on the UI thread, and only the network call
					// runs inside MatchUserTask.
					params = new JSONObject();
					params.put("username", Constant.userLogin.getUserInfo().getUserName()); // 用户名
					params.put("pkType", 0); // PK类型(固定传0)
					params.put("area", ""); // 地区
					params.put("city", ""); // 城市
					jsonString = params.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new MatchUserTask().execute(jsonString);

			} else {
				Intent intent = new Intent(this, MatchingRecentlyActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.btn_share:
			System.out.println("分享的code  =  "+code);
			try {
				// shareImage holds whatever the background thread has stored by the time of the
				// tap.
				ShareUtils
						.showShare(
								ShareUtils.SHARE_COMPARE,
								code,
								getResources().getString(R.string.share_title),
								null, null, shareImage, this, this);
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every branch falls through to return false.
		switch (msg.what) {
		case MSG_TOAST: {
			String text;
			// The checks run from most to least specific: known exception types first, then the
			// duplicate-publication text, then any text containing "error", and otherwise a
			// generic failure message.
			if (msg.obj instanceof WechatClientNotExistException) {
				text = getResources().getString(R.string.wechat_client_inavailable);
			} else if (msg.obj instanceof WechatTimelineNotSupportedException) {
				text = getResources().getString(R.string.wechat_client_inavailable);
			} else if (msg.obj instanceof Throwable && msg.obj.toString() != null
					&& msg.obj.toString().contains("prevent duplicate publication")) {
				text = getResources().getString(R.string.prevent_duplicate);
			} else if (msg.obj.toString().contains("error")) {
				text = getResources().getString(R.string.share_failed_error);
			} else {
				text = getResources().getString(R.string.share_failed);
			}
			Toast.makeText( this, text, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_ACTION_CCALLBACK: {
			// arg1 tells the share outcomes apart: 1 comes from onComplete and records an
			// analytics event, and 3 comes from onCancel and shows a toast.
			switch (msg.arg1) {
			case 1: {
				MobclickAgent.onEvent(this, "PK_GAME_RESULT_SHARE");
			}
				break;
			case 2: {
				Toast.makeText(this, "错误了", Toast.LENGTH_LONG).show();
			}
				break;
			case 3: {
				Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
			}
				break;
			}
		}
			break;
		case MSG_CANCEL_NOTIFY: {
			// obj is expected to hold the NotificationManager and arg1 the id of the notification
			// to cancel; a null obj is ignored.
			NotificationManager nm = (NotificationManager) msg.obj;
			if (nm != null) {
				nm.cancel(msg.arg1);
			}
		}
			break;
		}
		return false;
	}

	@Override
	public void onCancel(Platform platform, int action) {

		// The callback does not touch views itself; it packs the outcome into a Message, and
		// UIHandler delivers it to handleMessage. arg2 and obj are filled in, but handleMessage
		// does not read them for this code.
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		// The Throwable goes in as obj so handleMessage can choose the toast text from its type
		// and message.
		Message msg = new Message();
		msg.what = MSG_TOAST;
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * 匹配对手
	 */
	class MatchUserTask extends AsyncTask<String, Void, Boolean> {
		// 搜索到的玩家
		private List<UserBean> matchUsers = new ArrayList<UserBean>();

		/**
		 * Posts the request body to the finduser endpoint and converts each element of the
		 * returned JSON array into a UserBean. It returns true even for an empty array, and
		 * returns false only when an IOException or JSONException is caught.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			String resultJson;
			try {
				resultJson = HttpUtils.doPost(Constant.POST_IP
						+ "pk/get/finduser.json", params[0]);
				JSONArray jsonArray = new JSONArray(resultJson);
				for (int i = 0; i < jsonArray.length(); i++) {
					UserBean bean = JsonUtil.getEntityFromJson(
							jsonArray.get(i).toString(), UserBean.class);
					matchUsers.add(bean);
				}
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Closes the dialog opened in onPreExecute on both the success and failure paths.
			DialogUtil.closeProgressDialog();
			if (result) {
				// Only the first candidate is used; a successful but empty result just closes the
				// dialog and leaves this screen open.
				if (matchUsers.size() > 0) { // 匹配成功

					Intent intnet = new Intent(CompareResultActivity.this,
							WaittingActivity.class);
					intnet.putExtra("MATCH_USER", matchUsers.get(0));
					startActivity(intnet);
					finish();
				}
			} else {
				MyToast.showShort(CompareResultActivity.this, "没找到符合条件的数据...");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The dialog is shown before doInBackground starts and stays up until onPostExecute.
			DialogUtil.showProgressDialog(CompareResultActivity.this, "数据加载中...");
			super.onPreExecute();
		}
	}
}
