/*
 * Shows the knowledge points for the grade and subject saved in preferences, and lets the user
 * open one or start the combat test. The list is loaded in the background and rebuilt when a
 * "SUBJECT_CHANGED" broadcast arrives. requestData resolves the book type and starts
 * GetKnowledgeTask. The task fetches JSON off the UI thread, then parses it into the shared
 * knowledgeList and calls initView. Because views and click listeners are only wired after a
 * successful load, nothing on the page responds until data has arrived.
 */
package com.valtetro.goodstudent.primary.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.adapter.KnowledgeAdapter;
import com.valtetro.goodstudent.primary.bean.KnowledgeEntity;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.DialogUtil;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.ListViewUtility;
import com.valtetro.goodstudent.primary.util.MyToast;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;
import com.valtetro.goodstudent.primary.util.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *  Tab_TutorActivity
 *  类描述：知识学习页面
 *
 */
public class Tab_TutorActivity extends Fragment implements View.OnClickListener {
	
	private final String TAG = "Tab_TutorActivity";
	
	private HomeActivity activity;
	private ListView lvKonwledges;
	private ImageView iv_middle_red_note;
	
	/**
	 * One list object is shared by the adapter, the item click handler and GetKnowledgeTask, and
	 * each successful load clears and refills it in place.
	 */
	private List<KnowledgeEntity> knowledgeList = new ArrayList<KnowledgeEntity>();
	private KnowledgeAdapter knowledgeAdapter;
	/**
	 * Set by requestData and read later by onClick to decide whether the combat test is offered.
	 */
	private String bookType;
	private View view;
	//接收广播的接收者
	private BroadcastReceiver bReceiver = new BroadcastReceiver() {
		// Fires for every "SUBJECT_CHANGED" broadcast between registration in onCreateView and
		// unregistration in onDestroy, and reloads with the newly saved codes.
		public void onReceive(Context context, Intent intent) {
			requestData();
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.activity_synchronous_counselling, null);
		activity = (HomeActivity)getActivity();
		//添加接收者
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SUBJECT_CHANGED");
		// The receiver is registered on the host activity, so it must be unregistered from that
		// same activity in onDestroy.
		activity.registerReceiver(bReceiver, intentFilter);
		
		requestData();
		return view;
	}

	/**
	 * Missing preferences give empty codes. The task arguments must stay in the order grade,
	 * subject, book type, because doInBackground reads them by index.
	 */
	private void requestData() {
		String subjectCode = PreferenceUtils.getPrefString(activity, "default_subject_code", "");
		Stage_Grade_Service.getInstance().getSubjectName(subjectCode);
		String gradeCode = PreferenceUtils.getPrefString(activity, "default_grade_code", "");
		bookType = Stage_Grade_Service.getInstance().getBookTypeWithConfig(gradeCode, subjectCode);
		new GetKnowledgeTask().execute(gradeCode, subjectCode, bookType);
	}

	/**
	 * Runs after every successful load, so each reload creates a new adapter over the same
	 * knowledgeList and re-attaches all listeners.
	 */
	private void initView(View view) {
		view.findViewById(R.id.iv_other_knowledges).setOnClickListener(this);
		
		lvKonwledges = (ListView) view.findViewById(R.id.lv_knowledges);
		iv_middle_red_note = (ImageView) view.findViewById(R.id.iv_middle_red_note);
		
		knowledgeAdapter = new KnowledgeAdapter(activity, knowledgeList);
		lvKonwledges.setAdapter(knowledgeAdapter);
		ListViewUtility.setListViewHeightBasedOnChildren(lvKonwledges);
		lvKonwledges.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(activity, KnowledgeVideoActivity.class);
				// The position indexes straight into knowledgeList, which matches the rows because
				// the adapter was built on that same list.
				intent.putExtra("Knowledge", knowledgeList.get(position));
				startActivity(intent);
			}
		});
		iv_middle_red_note.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		activity.unregisterReceiver(bReceiver);
		super.onDestroy();
	}


@Override
public void onClick(View v) {
	switch (v.getId()) {
	
	case R.id.iv_other_knowledges://其他知识点
		MobclickAgent.onEvent(activity, "LEARN_DO_KNOWLEDGE_TESTS");
		Intent intent1 = new Intent(activity, KnowledgeTreeActivity.class);
		startActivity(intent1);
		break;
	case R.id.iv_middle_red_note:
		// A null user and a user who is not logged in both get the same login prompt.
		if (Constant.userLogin != null) {
			if(Constant.userLogin.getLoginStatus()) {
				// 支持战斗力测试的教材版本
				ArrayList<String> typecodes = new ArrayList<String>();
				typecodes.add("170a286029b24ed78626c5203fc1c816");
				typecodes.add("cec1737076684cfc8104adf75f6b7cd9");
				typecodes.add("6d43328d27d046b9a20f296bf59c7c15");
				typecodes.add("e1fb7696c0ad4431a791a942aba2898e");
				typecodes.add("90752f0580104924ae1342cbed7c14ca");
				typecodes.add("191bb9fb41a341df861d0d52f6035517");
				// The match is exact on the string, so an empty or unrecognised bookType falls
				// through to the toast.
				if(typecodes.contains(bookType)){
					//跳转到 战斗力页面
					MobclickAgent.onEvent(activity, "ENTER_COMBAT");
					Intent intent = new Intent(activity, OneselfTestActivity.class);
					startActivity(intent);
				}else{
					MyToast.show(activity, "当前学科版本暂无该功能，谢谢你的支持！！", Toast.LENGTH_SHORT);
				}
			}else {
				showDialog("未登录状态下不能进行战斗力测试，请先进行登录！",
						"取消", "登录");
			}
		} else {
			showDialog("未登录状态下不能进行战斗力测试，请先进行登录！",
					"取消", "登录");
		}
		
		break;
	default:
		break;
	}
	
}

	/**
	 * 对话框
	 *
	 * @param str
	 */
	private void showDialog(String str, String rightStr, String confirm) {
		//确定更改布局
		final View view = View.inflate(getActivity(), R.layout.dialog_two_button, null);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_content.setText(str);
		Button btn_cannel = (Button) view.findViewById(R.id.btn_cannel);
		btn_cannel.setText(rightStr);
		Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		btn_confirm.setText(confirm);
		tv_content.setText(str);

		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

		view.findViewById(R.id.btn_cannel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		//确定按钮跳转到登陆页面
		view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});

		// The custom view is set after show() because AlertDialog installs its own layout when it
		// is first shown, and setting the view afterwards replaces that layout.
		dialog.show();
		dialog.getWindow().setContentView(view);
	}
	
	class GetKnowledgeTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Carries the response body from doInBackground to onPostExecute, and is read only when
		 * doInBackground returned true.
		 */
		private String KnowledgeJson;
		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(activity,"数据加载中...");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String gradeCode = params[0];
			String subjectCode = params[1];
			String bookType = params[2];
			String date = TimeUtil.getDate_MD();
			try {
				// For grade G, subject S and book type B, the path after Constant.POST_IP is
				// knowledge/all/subject/S/grade/G/bookType/B/date/<TimeUtil.getDate_MD()>/offset/30.
				String url = Constant.POST_IP + "knowledge/all/subject/" + subjectCode + "/grade/" + gradeCode + "/bookType/" + bookType + "/date/" + date + "/offset/30";
				Log.i(TAG, "请求知识点  ===  " + url);
				KnowledgeJson = HttpUtils.get(url);
				Log.i(TAG, "同步辅导 获取知识点 ==   "+KnowledgeJson);

				return true;
			} catch (HttpUtils.ApiException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The progress dialog is closed whether the request succeeded or failed.
			DialogUtil.closeProgressDialog();
			if (result) {
				// Clearing before parsing makes a reload replace the earlier entries rather than
				// append to them.
				if(!knowledgeList.isEmpty()){
					knowledgeList.clear();
				}
				try {

					// The response must be a JSON array of objects, each with code, name and
					// parentCode. If parsing throws, the entries added so far stay in the list and
					// initView is not reached.
					JSONArray jsonArray = new JSONArray(KnowledgeJson);
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject object = (JSONObject) jsonArray.get(i);

						KnowledgeEntity bean = new KnowledgeEntity();
						bean.setCode(object.getString("code"));
						bean.setName(object.getString("name"));
						bean.setParentCode(object.getString("parentCode"));
						knowledgeList.add(bean);
					}
					initView(view);
					ListViewUtility.setListViewHeightBasedOnChildren(lvKonwledges);
					knowledgeAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			super.onPostExecute(result);
		}

	}
}
