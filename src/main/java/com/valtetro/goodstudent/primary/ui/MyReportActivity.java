/*
 * Lists the signed-in user's test reports page by page and lets the user open one or delete a
 * selection of them. initView installs an empty adapter and starts GetCollectionsTask for page 1;
 * each loaded page is appended to the shared list and the adapter is rebuilt through initData. The
 * right title button switches between a browse mode, where a tap opens TestReportActivity, and a
 * select mode, where taps fill results and checkNum. The delete button sends the selected ids
 * through CollectionDeleteTask, which on success drops them from list and returns to browse mode.
 */
package com.valtetro.goodstudent.primary.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.adapter.MyReportAdapter;
import com.valtetro.goodstudent.primary.bean.DeleteTestReportBean;
import com.valtetro.goodstudent.primary.bean.GetTestReportBean;
import com.valtetro.goodstudent.primary.bean.MyReportBean;
import com.valtetro.goodstudent.primary.bean.ResponseBean;
import com.valtetro.goodstudent.primary.ui.PullToRefresh.PullToRefreshLayout;
import com.valtetro.goodstudent.primary.ui.PullToRefresh.PullableListView;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.DialogUtil;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.JsonUtil;
import com.valtetro.goodstudent.primary.util.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReportActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
	private final String mPageName = "MyReportActivity";
	private Button btn_Right;
	/**
	 * These mode values are stored as the right button's tag, and the click handlers read them
	 * back by parsing the tag's string form, so the tag must hold one of these two numbers.
	 */
	private final int BTN_NORMAL = 0;
	private final int BTN_PRESSED = 1;
	private Button btn_del;
	private String userUniqueId;
	private PullableListView lv_myreport;
	private MyReportAdapter myReportAdapter;
	private int checkNum = 0;// 用于记录选中条目数量
	private List<MyReportBean> list = new ArrayList<MyReportBean>();
	/**
	 * Holds the same MyReportBean objects that are in list, so removeAll can drop them after a
	 * delete; it is cleared whenever the check boxes are shown or hidden.
	 */
	private ArrayList<MyReportBean> results = new ArrayList<MyReportBean>();
	/**
	 * Number of the last requested page; a refresh adds one before requesting, and a failed or
	 * empty load subtracts one.
	 */
	private int count = 1;
	/**
	 * Set by every item tap in either mode; CollectionDeleteTask puts the last tapped id into its
	 * request URL.
	 */
	private int reportId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_my_report);
		MyApplication.getInstance().addActvity(this);
		initView();
	}

	private void initView() {
		setTitle("我的报告");
		btn_Right = getBtn_Right();
		btn_Right.setOnClickListener(this);
		getBtn_Left().setOnClickListener(this);
		userUniqueId = Constant.userInfo.code;
		RelativeLayout rl_my_report = (RelativeLayout) findViewById(R.id.rl_my_report);
		rl_my_report.setBackgroundColor(Color.parseColor("#FFFFFF"));
		btn_del = (Button) findViewById(R.id.btn_del);
		btn_del.setOnClickListener(this);
		lv_myreport = (PullableListView) findViewById(R.id.lv_myreport);
		initData(list); // the right button is in normal mode before any report has loaded
		PullToRefreshLayout refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this, "recently_time");
		String url = Constant.FIGHT_IP + "report/getReportList?pageNum="
				+ count + "&pageSize=10" + "&userUniqueId=" + userUniqueId;
		new GetCollectionsTask(refresh_view).execute(url, "1");
	}

	/**
	 * Runs after each page load as well as at start, so a new adapter replaces the old one and
	 * setRightBtnModel(BTN_NORMAL) leaves select mode and drops any selection; it also sets the
	 * tag that onClick and item taps parse, so it must run before either can fire.
	 */
	public void initData(final List<MyReportBean> list) {
		myReportAdapter = new MyReportAdapter(MyReportActivity.this, list);
		lv_myreport.setAdapter(myReportAdapter);
		setRightBtnModel(BTN_NORMAL);
		lv_myreport.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				reportId = list.get(position).getReportId();
				// In select mode a tap flips the row's check box and records it in the adapter's
				// selection map; checking rows 0 and 2 gives checkNum 2 and the button shows
				// 删除(2), then unchecking row 0 brings it to 删除(1).
				if (Integer.valueOf(btn_Right.getTag().toString()) == BTN_PRESSED) {
					MyReportAdapter.ViewHolder holder = (MyReportAdapter.ViewHolder) view.getTag();
					holder.cb_modules.toggle();
					myReportAdapter.getIsSelected().put(position,
							holder.cb_modules.isChecked());
					if (holder.cb_modules.isChecked() == true) {
						results.add(list.get(position));
						checkNum++;
					} else {
						results.remove(list.get(position));
						checkNum--;
					}
					btn_del.setText("删除" + "(" + checkNum + ")");// 使得按钮刷新
				} else {
					MobclickAgent.onEvent(MyReportActivity.this,
							"VIEW_COMBAT_REPORT_DETAIL");
					Intent intent = new Intent(MyReportActivity.this,TestReportActivity.class);
					intent.putExtra("reportId", reportId);
					startActivity(intent);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:// 返回
			finish();
			break;
		case R.id.base_btn_right:// 编辑
			int pressed = Integer.valueOf(v.getTag().toString());
			switch (pressed) {
			case BTN_NORMAL:
				setCheckBoxShow(true);
				setRightBtnModel(BTN_PRESSED);
				break;
			case BTN_PRESSED:
				setRightBtnModel(BTN_NORMAL);
				break;
			}
			break;
		case R.id.btn_del:// 删除
			String codes ="";
			// Joins the selected ids with commas and gives the last index no separator, so ids 5,
			// 8 and 13 become "5,8,13".
			for (int i = 0; i < results.size(); i++) {
				codes+=results.size()-1==i?results.get(i).getReportId():results.get(i).getReportId()+",";
			}
			String jsonString = null;
			try {
				JSONObject valuePairs = new JSONObject();
				// The joined ids travel in the JSON body under "code", while the delete URL
				// carries only the single reportId field.
				valuePairs.put("code", codes);
				jsonString = valuePairs.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new CollectionDeleteTask().execute(jsonString);
			break;
		}

	}

	public void setRightBtnModel(int model) {
		switch (model) {
		case BTN_NORMAL:
			btn_Right.setText("删除");
			btn_Right.setTag(BTN_NORMAL);
			setCheckBoxShow(false);
			btn_del.setVisibility(View.GONE);
			break;
		case BTN_PRESSED:
			btn_Right.setText("取消");
			btn_Right.setTag(BTN_PRESSED);
			setCheckBoxShow(true);
			btn_del.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void setCheckBoxShow(boolean b) {
		// getChildCount counts only the rows currently laid out, so off-screen rows are not
		// visited by this loop.
		for (int i = 0; i < lv_myreport.getChildCount(); i++) {
			MyReportAdapter.ViewHolder vHolder = (MyReportAdapter.ViewHolder) lv_myreport.getChildAt(i)
					.getTag();
			vHolder.cb_modules.setVisibility(b ? View.VISIBLE : View.GONE);
			vHolder.cb_modules.setSelected(false);
			myReportAdapter.initDate();
		}
		// Both showing and hiding discard the selection, so entering or leaving select mode starts
		// from zero checked rows.
		results.clear();
		checkNum = 0;
		myReportAdapter.notifyDataSetChanged();
	}

	class GetCollectionsTask extends AsyncTask<String, Void, Boolean> {
		private GetTestReportBean myReportBean;
		PullToRefreshLayout mPullToRefreshLayout;

		public GetCollectionsTask(PullToRefreshLayout pullToRefreshLayout) {
			mPullToRefreshLayout = pullToRefreshLayout;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog appears only when no pull-to-refresh layout was passed; both
			// callers here pass one.
			if (mPullToRefreshLayout == null)
				DialogUtil.showProgressDialog(MyReportActivity.this, "数据加载中... ");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {// 获取返回的内容
			try {
				String MyReportJson = HttpUtils.doPost(params[0], params[1]);
				myReportBean = JsonUtil.getEntityFromJson(MyReportJson,
						GetTestReportBean.class);
				System.out.println(MyReportJson + "============MyReportJson");
				System.out.println(myReportBean + "============myReportBean");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				try {
					List<GetTestReportBean.ReportBean> reports = myReportBean.getReports();
					String title = "";
					String gradeName = "";
					String subjectName = "";
					int reportId = 0;
					// An empty page keeps the current list and only shows a toast. count is
					// stepped back, so the next refresh asks for the same page again.
					if (!reports.isEmpty()) {
						// Each server report is copied field by field into a MyReportBean and
						// appended, so list grows across pages: 10 reports on page 1 and 4 on page
						// 2 leave 14 items.
						for (int i = 0; i < reports.size(); i++) {
							MyReportBean bean = new MyReportBean();
							title = reports.get(i).getTitle();
							reportId = reports.get(i).getReportId();
							gradeName = reports.get(i).getGradeName();
							subjectName = reports.get(i).getSubjectName();
							bean.setReportId(reportId);
							bean.setTitle(title);
							bean.setGrade(gradeName);
							bean.setSubject(subjectName);
							list.add(bean);
						}
						// Rebuilding the adapter over the whole list also resets select mode
						// through setRightBtnModel.
						initData(list);
						myReportAdapter.initDate();
						myReportAdapter.notifyDataSetChanged();
					} else {
						count--;
						MyToast.show(MyReportActivity.this, "暂无更多报告了", Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Stepping count back makes the next pull ask for the same page number again.
				count--;
				MyToast.show(getApplicationContext(), "未加载到数据", Toast.LENGTH_SHORT);
			}
		}
	}

	class CollectionDeleteTask extends AsyncTask<String, Void, Boolean> {
		private ResponseBean response;
		private DeleteTestReportBean deleteBean;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Reads the reportId field from the most recent item tap, on the background
				// thread.
				String url = Constant.FIGHT_IP + "report/deleteReport?reportId="+reportId;
				String deleteJson = HttpUtils.doPost(url,
						params[0]);
				deleteBean = JsonUtil.getEntityFromJson(deleteJson, DeleteTestReportBean.class);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only a finished request whose server message contains "success" removes the selected
			// beans from list and resets the mode, which clears results again.
			if (result && deleteBean.getMessage().contains("success")) {
				list.removeAll(results);
				myReportAdapter.notifyDataSetChanged();
				results.clear();
				setRightBtnModel(BTN_NORMAL);
				MyToast.showShort(MyReportActivity.this, "删除成功");
			} else {
				MyToast.showShort(MyReportActivity.this, "删除失败");
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Pulling down asks for the next page rather than reloading page 1, and its reports are
		// appended below the current ones.
		count++;
		String url = Constant.FIGHT_IP + "report/getReportList?pageNum="
				+ count + "&pageSize=10" + "&userUniqueId=" + userUniqueId;
		new GetCollectionsTask(pullToRefreshLayout).execute(url, "12");
		// The refresh indicator is closed at once, before GetCollectionsTask has finished.
		pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Load-more fetches nothing; it only closes the indicator one second later through a
		// message posted to a Handler.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}
}
