/*
 * Shows the logged-in user's exercise history, split into right and wrong answers by a two-button
 * radio group. At start and on each tab change, GetHistoryTask fetches page "1" of size "10" from
 * a URL built from user name, type, page and size. Its onPostExecute reads the "content" array
 * into a HistoryExerciseAdapter and installs a row click listener. A row click hands the question
 * code and recorded answer to GetExerciseTask, which posts the code, parses an ExerciseEntity and
 * opens ExerciseInfoActivity with it.
 */
package com.valtetro.goodstudent.primary.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.adapter.HistoryExerciseAdapter;
import com.valtetro.goodstudent.primary.bean.ExerciseEntity;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.DialogUtil;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.JsonUtil;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryExerciseActivity extends BaseActivity implements
		View.OnClickListener {
	
	private final String 	TAG	= HistoryExerciseActivity.class.getSimpleName();
	
	private ListView 		lvHistory;

	/**
	 * These two values become a path segment of the history URL and select which list the server
	 * returns.
	 */
	private final String	HISTORY_RIGHT = "right";
	private final String	HISTORY_ERROR = "error";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_history_exercise);
		MyApplication.getInstance().addActvity(this);
		initView();

	}


	private void initView() {
		setTitle("我的做题历史");
		hideBtnRight();
		getBtn_Left().setOnClickListener(this);

		lvHistory = (ListView) findViewById(R.id.lv_history);
		
		RadioGroup rg = (RadioGroup) findViewById(R.id.rg_tab_bar);
		// Loads the right-answer list at start without waiting for a check change; the four
		// strings are user name, type, page and page size, in the order doInBackground reads them.
		new GetHistoryTask().execute(Constant.userLogin.getUserInfo().getUserName(), HISTORY_RIGHT, "1", "10");
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// Each change starts a fresh task; ids other than the two tabs start nothing.
				switch (checkedId) {
				case R.id.rb_right:
					new GetHistoryTask().execute(Constant.userLogin.getUserInfo().getUserName(), HISTORY_RIGHT, "1", "10");
					break;
				case R.id.rb_error:
					new GetHistoryTask().execute(Constant.userLogin.getUserInfo().getUserName(), HISTORY_ERROR, "1", "10");
					break;
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.base_btn_back: {
			finish();
		}
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Takes its four parameters as path parts and keeps the raw response in historyJson, which
	 * onPostExecute parses on the UI thread.
	 */
	class GetHistoryTask extends AsyncTask<String, Void, Boolean> {
		
		private String historyJson;

		@Override
		protected Boolean doInBackground(String... params) {
			String mobile = params[0];
			String type = params[1];
			String cp = params[2];
			String pSize = params[3];
			try {
				// Example: for user name u1 and type "right" the URL is POST_IP +
				// "my/syncoach/u1/right/1/10/find.json".
				String url = Constant.POST_IP + "my/syncoach/"+ mobile + "/" + type + "/" + cp + "/" + pSize + "/find.json";
				Log.i(TAG, "查找历史题   " + type + " ===    " + url);
				historyJson = HttpUtils.get(url);
				Log.i(TAG, "查找历史题   " + type + " ===    " + historyJson);
				return true;
			} catch (HttpUtils.ApiException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				JSONArray historyArray;
				try {
					// Expects a top-level object whose "content" key holds the rows; if the key is
					// missing, the JSONException is printed and no adapter is set.
					historyArray = (JSONArray) new JSONObject(historyJson).get("content");
					HistoryExerciseAdapter adapter = new HistoryExerciseAdapter(HistoryExerciseActivity.this, historyArray);
					lvHistory.setAdapter(adapter);
					// The listener keeps this historyArray, so position indexes the same array the
					// adapter was built from.
					lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							try {
								JSONObject object = (JSONObject) historyArray.get(position);
								String questionCode = object.getString("questionCode");
								String selected = object.getString("answer");
								// The request body is {"code": questionCode}; the user's recorded
								// answer is sent separately as the task's second parameter.
								JSONObject valuePairs = new JSONObject();
								valuePairs.put("code", questionCode);
								String jsonString = valuePairs.toString();
								new GetExerciseTask().execute(jsonString, selected);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * params[0] is the JSON request body; params[1] is the recorded answer, passed unchanged to
	 * the next screen.
	 */
	class GetExerciseTask extends AsyncTask<String, Void, Boolean> {
		
		private ExerciseEntity exerciseEntity;
		private String selected;
		
		@Override
		protected void onPreExecute() {
			// The progress dialog opens on the UI thread before the request and is closed in
			// onPostExecute whether or not the fetch succeeded.
			DialogUtil.showProgressDialog(HistoryExerciseActivity.this, "数据加载中... ");
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean b = false;
			String jsonParam = params[0];
			selected = params[1];
			try {
				String exerciseJson = HttpUtils.doPost(Constant.POST_IP + "find/single-answer.json", jsonParam);
				// Only IOException is caught here, so on that failure b stays false and no screen
				// is opened.
				exerciseEntity = JsonUtil.getEntityFromJson(exerciseJson, ExerciseEntity.class);
				b = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return b;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Intent intent = new Intent(HistoryExerciseActivity.this, ExerciseInfoActivity.class);
				intent.putExtra("EXERCISE_ENTITY", exerciseEntity);
				intent.putExtra("SELECTED_OPTION", selected);
				intent.putExtra("TEST_INDEX", -1);
				startActivity(intent);
			}
			// Closed on both outcomes, so a failed fetch still removes the dialog.
			DialogUtil.closeProgressDialog();
			super.onPostExecute(result);
		}
		
	}


}
