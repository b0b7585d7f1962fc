/*
 * Shows a pulsing animation while asking the server for pk type 1 opponents, then reveals a
 * horizontal list of the users it returns. initView starts the animation, records startTime and
 * launches MatchUserTask. The task fills matchUsers, which the adapter shares. Its onPostExecute
 * cancels the animation at once, or after the rest of SHOW_TIME through handler and runnable.
 * Cancelling ends the animation, and the end listener then shows either the list and select button
 * or a toast. Picking a user, by tap or at random, opens WaittingActivity with that user and
 * finishes this screen.
 */
package com.valtetro.goodstudent.primary.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.adapter.HorizontalListView_MatchAdapter;
import com.valtetro.goodstudent.primary.bean.UserBean;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.JsonUtil;
import com.valtetro.goodstudent.primary.util.MyToast;
import com.valtetro.goodstudent.primary.util.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 正在匹配中
 */
public class MatchingRecentlyActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView ivLight;
	private Animation shake;
	private HorizontalListView hListView;
	private HorizontalListView_MatchAdapter hAdapter;
	private Button btnSelect;
	/**
	 * Minimum time in ms the animation runs from its start. If results come 2000 ms after start,
	 * the delay is the remaining 3000 ms, so the cancel lands at about 5000 ms.
	 */
	private final int SHOW_TIME = 5000;
	/**
	 * Wall-clock time taken right after the animation starts; onPostExecute measures the elapsed
	 * display time from it.
	 */
	private long startTime;
	/**
	 * Shared by reference with hAdapter, so filling it in the task and then calling
	 * notifyDataSetChanged is what updates the list.
	 */
	private List<UserBean> matchUsers = new ArrayList<UserBean>();
	/**
	 * Assigned after initView has already started the task; it is first read in onPostExecute,
	 * once the request has returned.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_matching_recently);
		MyApplication.getInstance().addActvity(this);
		initView();
		handler = new Handler();
	}

	private void initView() {
		hideTitleView();
		findViewById(R.id.btn_back).setOnClickListener(this);
		ivLight = (ImageView) findViewById(R.id.iv_light);
		shake = AnimationUtils.loadAnimation(this, R.anim.anim);
		shake.reset();
		shake.setFillAfter(true); // 停留在动画结束的状态

		shake.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			// Also reached when onPostExecute or runnable cancels the animation. The list and
			// button stay hidden until then, and the adapter is refreshed here so the rows appear
			// together with the view.
			@Override
			public void onAnimationEnd(Animation animation) {
				ivLight.setVisibility(View.GONE);
				ivLight.clearAnimation(); // a view holding an animation is drawn even when GONE
				if (matchUsers.isEmpty()) {
					MyToast.showShort(MatchingRecentlyActivity.this,
							"很抱歉，没有匹配到随手...");
				} else {
					btnSelect.setVisibility(View.VISIBLE);
					hListView.setVisibility(View.VISIBLE);
					hAdapter.notifyDataSetChanged();
				}

			}
		});
		ivLight.startAnimation(shake);
		startTime = TimeUtil.getDateForLong();

		hListView = (HorizontalListView) findViewById(R.id.hlv);
		btnSelect = (Button) findViewById(R.id.btn_select);
		btnSelect.setOnClickListener(this);
		hAdapter = new HorizontalListView_MatchAdapter(this, matchUsers);
		hListView.setAdapter(hAdapter);
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the tapped user and pk type 1 on, and finishes this screen so going back
				// skips it.
				Intent intnet = new Intent(MatchingRecentlyActivity.this,
						WaittingActivity.class);
				intnet.putExtra("MATCH_USER", matchUsers.get(position));
				intnet.putExtra("PK_TYPE", 1);
				startActivity(intnet);
				finish();
			}
		});
		matchUsers();
	}

	/**
	 * The body carries the logged-in user's name, pkType 1 and empty area and city; on a
	 * JSONException the body stays null and the task still runs.
	 */
	private void matchUsers() {
		String jsonString = null;
		try {
			JSONObject valuePairs = new JSONObject();
			valuePairs.put("username", Constant.userLogin.getUserInfo()
					.getUserName());
			valuePairs.put("pkType", 1);
			valuePairs.put("area", "");
			valuePairs.put("city", "");
			jsonString = valuePairs.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new MatchUserTask().execute(new String[] { jsonString });
	}

	class MatchUserTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Each array element is turned back into a string and mapped to a UserBean; an IO or parse
		 * error returns false and may leave the list partly filled.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			if (!matchUsers.isEmpty()) {
				matchUsers.clear();
			}
			try {
				String resultJson = HttpUtils.doPost(Constant.POST_IP
						+ "pk/get/finduser.json", params[0]);
				JSONArray jsonArray = new JSONArray(resultJson);
				for (int i = 0; i < jsonArray.length(); i++) {
					UserBean bean = JsonUtil.getEntityFromJson(jsonArray.get(i)
							.toString(), UserBean.class);
					matchUsers.add(bean);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Failure and an empty result share one toast, and the animation is not cancelled on
			// this path.
			if (!result || matchUsers.size() <= 0) {
				MyToast.showShort(MatchingRecentlyActivity.this, "没找到符合条件的数据...");
			} else {
				// Past SHOW_TIME the animation is cancelled immediately; otherwise runnable
				// cancels it once SHOW_TIME has passed since startTime.
				if (TimeUtil.getDateForLong() - startTime > SHOW_TIME) {
					shake.cancel();
				} else {
					handler.postDelayed(runnable, SHOW_TIME - (TimeUtil.getDateForLong() - startTime));
				}
			}
			super.onPostExecute(result);
		}
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			shake.cancel();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_select:
			int n = 0;
			try {
				// Picks a uniformly random index into the returned users; nextInt throws for an
				// empty list, and that is caught, leaving n at 0.
				Random rnd = new Random();
				n = rnd.nextInt(matchUsers.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intnet = new Intent(MatchingRecentlyActivity.this,
					WaittingActivity.class);
			intnet.putExtra("MATCH_USER", matchUsers.get(n));
			intnet.putExtra("PK_TYPE", 1);
			startActivity(intnet);
			finish();
			break;
		default:
			break;
		}
	}

}
