/*
 * Shows the user's national rank and a ranking list that switches between friends and the national
 * top ten. onCreate starts GetRankAsync for the national rank and RankingAsync for the friends
 * list; the radio group then swaps in GetTotalAsync or RankingAsync. The list tasks share list and
 * adapter: each task's constructor empties the list, and listTask holds the running task so that a
 * tab change cancels it before the next one starts. Every request is a GET built from
 * Constant.POST_IP and the user's name or mobile, so Constant.userInfo must be set before this
 * screen opens.
 */
package com.valtetro.goodstudent.primary.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.adapter.RankingListViewAdapter;
import com.valtetro.goodstudent.primary.bean.WarCasperFriends;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.MyToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @className RankinglistActivity.java
 * @description 排行榜 
 * @remoteService xbplan/myxbplan/{username}/getsocre.json 获取当前用户全国排名
 * 				xbplan/myxbplan/{mobile}/getfriend.json 获取好友排行榜
 * 				xbplan/myxbplan/{mobile}/gettop10.json 获取全国排行榜(top10)
 */
public class RankinglistActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView listView_ranking_list;
	private RankingListViewAdapter adapter;
	private TextView textView_all_pm;
	private TextView textView_friend_pm;
	private ImageView iv_ranking_list;
	/**
	 * Backing list shared with the adapter; the list tasks change it only on the UI thread and
	 * then notify the adapter.
	 */
	private List<WarCasperFriends> list = null;
	/** The list's request now running; switching tabs cancels it, so only the new tab fills the list. */
	private AsyncTask<String, Void, Boolean> listTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_rankinglist);
		initView();
		new GetRankAsync()
				.execute(Constant.POST_IP + "xbplan/myxbplan/"
						+ Constant.userInfo.userName + "/getsocre.json");
		// Friends is the starting tab, so its task is the first one held in listTask.
		listTask = new RankingAsync()
				.execute(Constant.POST_IP + "xbplan/myxbplan/"
						+ Constant.userInfo.mobile + "/getfriend.json");
	}

	private void initView() {
		setTitle(R.string.title_activity_rankinglist);
		getBtn_Left().setOnClickListener(this);
		textView_all_pm = (TextView) findViewById(R.id.textView_all_pm);
		textView_friend_pm = (TextView) findViewById(R.id.textView_friend_pm);
		iv_ranking_list = (ImageView) findViewById(R.id.iv_ranking_list);

		listView_ranking_list = (ListView) findViewById(R.id.listView_ranking_list);
		RadioGroup rg = (RadioGroup) findViewById(R.id.rg_ranking_list);
		listView_ranking_list.setDividerHeight(0);

		list = new ArrayList<WarCasperFriends>();
		adapter = new RankingListViewAdapter(this, list);
		listView_ranking_list.setAdapter(adapter);
		// Falls back to the default head image when there is no user info, or when its image path
		// is null or empty.
		if (Constant.userInfo != null && Constant.userInfo.imagePath!= null&& !"".equals(Constant.userInfo.imagePath)) {
			ImageLoader.getInstance().displayImage(Constant.userInfo.imagePath,
					iv_ranking_list);
		} else {
			iv_ranking_list.setImageResource(R.drawable.ic_head_default);
		}
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// With cancel(true), the old task's onPostExecute does not run, so a late reply
				// cannot add rows to the new tab's list.
				listTask.cancel(true);
				switch (checkedId) {
				case R.id.rb_ranking_all:
					listTask = new GetTotalAsync()
							.execute(Constant.POST_IP + "xbplan/myxbplan/"
									+ Constant.userInfo.mobile
									+ "/gettop10.json");
					break;
				case R.id.rb_ranking_list_right:
					listTask = new RankingAsync()
							.execute(Constant.POST_IP + "xbplan/myxbplan/"
									+ Constant.userInfo.mobile
									+ "/getfriend.json");
					break;
				default:
					break;
				}
			}
		});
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

	class GetTotalAsync extends AsyncTask<String, Void, Boolean> {
		String total;

		/**
		 * The task is built on the UI thread, so the list is emptied and redrawn before the new
		 * request starts.
		 */
		public GetTotalAsync() {
			list.clear();
			adapter.notifyDataSetChanged();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				total = HttpUtils.get(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A failed request leaves the list empty and shows no message.
			if (result) {
				try {
					// Expects a JSON array of rank entries, each with all six keys; a missing key
					// or malformed JSON ends the loop in the catch.
					JSONArray jsonArray = new JSONArray(total);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						WarCasperFriends warcas = new WarCasperFriends();
						warcas.setFriendmobile(jsonObject
								.getString("friendmobile"));
						warcas.setScore(jsonObject.getInt("score"));
						warcas.setTop(jsonObject.getInt("top"));
						warcas.setFriendimg(jsonObject.getString("friendimg"));
						warcas.setFriendnickname(jsonObject
								.getString("friendnickname"));
						warcas.setFriendusername(jsonObject
								.getString("friendusername"));
						list.add(warcas);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	class RankingAsync extends AsyncTask<String, Void, Boolean> {
		private String respon;

		public RankingAsync() {
			list.clear();
			adapter.notifyDataSetChanged();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				respon = HttpUtils.get(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Index of the row whose friendmobile equals the user's mobile; it stays 0 when
				// none match, so the first row's rank is shown then. If the user is the third
				// entry, point is 2 and that entry's top fills textView_friend_pm.
				int point = 0;
				try {
					JSONArray jsonArray = new JSONArray(respon);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						WarCasperFriends friends = new WarCasperFriends();
						friends.setFriendmobile(jsonObject
								.getString("friendmobile"));
						friends.setScore(jsonObject.getInt("score"));
						friends.setTop(jsonObject.getInt("top"));
						friends.setFriendimg(jsonObject.getString("friendimg"));
						friends.setFriendnickname(jsonObject
								.getString("friendnickname"));
						friends.setFriendusername(jsonObject
								.getString("friendusername"));
						if (jsonObject.getString("friendmobile").equals(Constant.userInfo.mobile)) {
							point = i;
						}
						list.add(friends);
					}
					adapter.notifyDataSetChanged();
					if (list.size() > 0) {
						textView_friend_pm.setText(list.get(point).getTop()
								+ "");
					} else {
						// An empty reply array shows a placeholder instead of a rank.
						textView_friend_pm.setText("--");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				MyToast.showShort(RankinglistActivity.this, "网络加载数据失败");
			}
			super.onPostExecute(result);
		}
	}

	class GetRankAsync extends AsyncTask<String, Void, Boolean> {
		String respon;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				respon = HttpUtils.get(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// xbplan/myxbplan/{username}/getsocre.json
				// 获取用户的总积分和全国排名
				// { "top": -1, "score": 0 } //获取到的用户排名信息

				if (respon.contains("top")) {
					try {
						JSONObject jsonObject = new JSONObject(respon);
						int top = jsonObject.getInt("top");

						textView_all_pm.setText(top + "");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					textView_all_pm.setText("--");
				}

			}
			super.onPostExecute(result);
		}

	}
}
