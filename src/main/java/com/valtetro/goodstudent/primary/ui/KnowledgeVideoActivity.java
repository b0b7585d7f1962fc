/*
 * Shows one knowledge point's video screen: it fetches the video record for the passed-in
 * knowledge entity, then offers play, share and exercise actions. GetVideoTask fills videoEntity
 * off the main thread, and its onPostExecute sets the description and shows or hides the play and
 * share controls. onClick reads that same videoEntity, so until the task finishes, play and share
 * only show a "no video" toast. Share results come back through the PlatformActionListener
 * callbacks, which package them as Messages for handleMessage via UIHandler.
 */
package com.valtetro.goodstudent.primary.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.KnowledgeEntity;
import com.valtetro.goodstudent.primary.bean.VideoEntity;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.DialogUtil;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.JsonUtil;
import com.valtetro.goodstudent.primary.util.MyToast;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;
import com.valtetro.goodstudent.primary.util.ShareUtils;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;

public class KnowledgeVideoActivity extends BaseActivity implements
		View.OnClickListener, PlatformActionListener, Handler.Callback {

	private final String TAG = "KnowledgeVideoActivity";

	private TextView tvVideoDes;// 视频描述

	private ImageButton ibVideoPlay;// 播放按钮
	private KnowledgeEntity knowledgeEntity;
	private VideoEntity videoEntity;

	private Button btnRight;// 标题栏 右按钮

	private int difficultyLevel = 1;// 知识模块 题目难度，默认是1

	// 视频布局，为了改变背景用
	private RelativeLayout rl_video;

	// 分享时的图片路径
	private volatile String shareImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_knowledge_video);
		MyApplication.getInstance().addActvity(this);
		// 初始化分享
		ShareSDK.initSDK(this);

		new Thread() {

			@Override
			public void run() {
				shareImage = ShareUtils.initImagePath(KnowledgeVideoActivity.this);
			}
		}.start();
		Constant.addActvity(this);
		// Only a value other than 1 makes the exercise paths below finish this screen.
		difficultyLevel = getIntent().getIntExtra("difficultyLevel", 1);
		initView();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		btnRight = getBtn_Right();
		btnRight.setText("分享");
		btnRight.setOnClickListener(this);
		getBtn_Left().setOnClickListener(this);
		// The intent must carry a KnowledgeEntity under "Knowledge". Its code is sent to
		// GetVideoTask. The views found below are ready in time because onPostExecute is queued on
		// the main thread and cannot run before onCreate returns.
		knowledgeEntity = (KnowledgeEntity) getIntent().getSerializableExtra(
				"Knowledge");
		// 从服务器获取视频信息
		new GetVideoTask().execute(knowledgeEntity.getCode());
		setTitle(knowledgeEntity.getName());
		rl_video = (RelativeLayout) this.findViewById(R.id.rl_video);
		ibVideoPlay = (ImageButton) this.findViewById(R.id.ib_video_play);
		ibVideoPlay.setOnClickListener(this);
		tvVideoDes = (TextView) this.findViewById(R.id.tv_video_desc);

		Button btnExercise = (Button) this.findViewById(R.id.btn_exercise);
		btnExercise.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish();
			break;
		case R.id.ib_video_play:
			// 播放视频
			if (videoEntity != null && videoEntity.getUrl() != null
					&& !"".equals(videoEntity.getUrl())) {
				// 非WIFI网络且设置了仅WIFI播放时不播放
				if (HttpUtils.getNetworkState(this) != 1
						&& PreferenceUtils.getPrefBoolean(this,
								"video_wifi_use", false)) {
					MyToast.showShort(this, "当前非WIFI网络，若想观看视频请在设置中修改配置");
					return;
				}
				Intent intent = new Intent(KnowledgeVideoActivity.this,
						VideoPlayActivity.class);
				// The player receives the whole entity under this key, not just the URL.
				intent.putExtra("VIDEO_ENTIVY", videoEntity);
				startActivity(intent);
			} else {
				MyToast.show(this, "该知识点无视频资源", Toast.LENGTH_SHORT);
			}

			break;
		case R.id.btn_exercise:
			// 练习
			if (Constant.userLogin != null
					&& Constant.userLogin.getLoginStatus()) {
				Intent intent = new Intent(this, ExerciseActivity.class);
				intent.putExtra("Knowledge", knowledgeEntity);
				intent.putExtra("difficultyLevel", difficultyLevel);
				startActivity(intent);
			} else {
				showDialog("未登录状态下，做题历史将不会记录哦，您是否继续？", "继续", "登录");
				// This break skips the finish check below, so the screen stays open while the
				// dialog is up.
				break;
			}
			// Any level other than the default 1 closes this screen once the exercise is started,
			// here or from the login dialog's continue button.
			if (difficultyLevel != 1) {
				finish();
			}
			break;
		case R.id.base_btn_right:
			// Nothing to share until the video has loaded.
			if (videoEntity == null) {
				MyToast.show(this, "该知识点无视频资源", Toast.LENGTH_SHORT);
				break;
			}
			try {
				//视频类
				ShareUtils.showShare(ShareUtils.SHARE_VIDEO, null,
						videoEntity.getVideoDesc() == null ? ""
								: videoEntity.getVideoDesc().replace("&nbsp;", " "),
						videoEntity.getUrl(), knowledgeEntity.getName(),
						shareImage, this, this);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * dialog 展示两按钮的dialog
	 * 
	 * @param content
	 * @param leftStr
	 * @param rightStr
	 */
	private void showDialog(String content, String leftStr, String rightStr) {
		// The left button ("继续") starts ExerciseActivity with the same extras as the logged-in
		// path, and the right one opens LoginActivity.
		View view = View.inflate(this, R.layout.dialog_two_button, null);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
		tvContent.setText(content);
		Button btnLeft = (Button) view.findViewById(R.id.btn_cannel);
		btnLeft.setText(leftStr);
		Button btnRight = (Button) view.findViewById(R.id.btn_confirm);
		btnRight.setText(rightStr);
		// Sets the same text a second time; it has no further effect.
		tvContent.setText(content);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		view.findViewById(R.id.btn_cannel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// 继续做题
						Intent intent = new Intent(
								KnowledgeVideoActivity.this,
								ExerciseActivity.class);
						intent.putExtra("Knowledge", knowledgeEntity);
						intent.putExtra("difficultyLevel", difficultyLevel);
						startActivity(intent);
						if (difficultyLevel != 1) {
							finish();
						}
					}
				});
		view.findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 跳转到到登录页面
						Intent intent = new Intent(
								KnowledgeVideoActivity.this,
								LoginActivity.class);
						startActivity(intent);
						dialog.dismiss();
					}
				});
		// The custom view is installed after show(), so it replaces the default AlertDialog
		// content set up when the dialog is first shown.
		dialog.show();
		dialog.getWindow().setContentView(view);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Cancel is sent with arg1 3, which no inner case in handleMessage matches, so a cancelled
		// share shows nothing.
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
		// arg1 1 makes handleMessage log the video-share analytics event.
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		// Errors go to the MSG_TOAST branch, where msg.obj (the Throwable) chooses the toast text.
		msg.what = MSG_TOAST;
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}

	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// The checks run in order, so a Throwable whose text contains both "prevent duplicate
		// publication" and "error" gets the duplicate message, not share_failed_error. Both WeChat
		// exception types map to the same unavailable-client string.
		case MSG_TOAST: {
			String text;
			if (msg.obj instanceof WechatClientNotExistException) {
				text = getResources().getString(R.string.wechat_client_inavailable);
			} else if (msg.obj instanceof WechatTimelineNotSupportedException) {
				text = getResources().getString(R.string.wechat_client_inavailable);
			} else if (msg.obj instanceof Throwable &&
					msg.obj.toString() != null &&
					msg.obj.toString().contains("prevent duplicate publication")) {
				text = getResources().getString(R.string.prevent_duplicate);
			} else if (msg.obj.toString().contains("error")) {
				text = getResources().getString(R.string.share_failed_error);
			} else {
				text = getResources().getString(R.string.share_failed);
			}
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_ACTION_CCALLBACK: {
			switch (msg.arg1) {
			case 1: {
				// 视频分享
				MobclickAgent.onEvent(KnowledgeVideoActivity.this,
						"LEARN_KNOWLEDGE_VIDEO_SHARE");
			}
				break;
			case 2: {
				// 视频分享错误
				Toast.makeText(this, "错误了", Toast.LENGTH_LONG).show();
			}
				break;
			}
		}
			break;
		// Expects msg.obj to be a NotificationManager and msg.arg1 the notification id to cancel.
		case MSG_CANCEL_NOTIFY: {
			NotificationManager nm = (NotificationManager) msg.obj;
			if (nm != null) {
				nm.cancel(msg.arg1);
			}
		}
			break;
		}
		// Returns false in every case, whether or not the message was handled.
		return false;
	}

	/**
	 * 获取视频
	 * 
	 */
	class GetVideoTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Keeps the raw response body for the life of the task.
		 */
		private String videoJson;

		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(KnowledgeVideoActivity.this,
					"数据加载中... ");

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String knowledge = params[0];

			try {
				// The code is URL-encoded as UTF-8 before being added to the path, so for example
				// "a b" is sent as "a+b".
				String url = Constant.POST_IP + "wevideo/get/byknowledgecode/"
						+ URLEncoder.encode(knowledge, "UTF-8");
				videoJson = HttpUtils.get(url);

				Log.i(TAG, "知识点获取视频 url   =  " + url);
				// Assigns the activity field straight from the background thread; the main thread
				// reads it in onPostExecute and on later clicks.
				videoEntity = JsonUtil.getEntityFromJson(videoJson,
						VideoEntity.class);

				// An empty or unreadable answer leaves videoEntity null and counts as a failure.
				return videoEntity != null;
			} catch (HttpUtils.ApiException e) {

				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached after any of the caught exceptions, so network and parse failures all count
			// as no data.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The progress dialog opened in onPreExecute is closed on success and on failure
			// alike.
			DialogUtil.closeProgressDialog();
			// 根据加载数据的结果给布局赋值
			if (result) {
				tvVideoDes.setText(videoEntity.getVideoDesc());
				// A record with an empty or null URL still shows its description but hides share
				// and play and uses the no-video background.
				if (videoEntity.getUrl() == null
						|| "".equals(videoEntity.getUrl())) {
					btnRight.setVisibility(View.GONE);
					rl_video.setBackgroundResource(R.drawable.no_video_default_bg);
					ibVideoPlay.setVisibility(View.GONE);
				} else {
					btnRight.setVisibility(View.VISIBLE);
					rl_video.setBackgroundResource(R.drawable.video_default_bg);
					ibVideoPlay.setVisibility(View.VISIBLE);

				}

			}
			super.onPostExecute(result);
		}
	}

}
