/*
 * Shows the user's collected questions for the stored grade, one subject at a time, and lets the
 * user open a question or delete several at once. The header's right button switches between a
 * normal mode and an edit mode. Its tag holds the current mode, and a row click reads that tag to
 * decide whether to toggle the row's checkbox or fetch the question's details. Three AsyncTasks do
 * the network work: one refills collectionData, one loads a single question and starts
 * ExerciseInfoActivity, and one deletes the codes gathered in results. The click handlers and the
 * tasks' onPostExecute all run on the UI thread and share collectionData, results and checkNum.
 */
package com.valtetro.goodstudent.primary.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.adapter.HorizontalListView_CollectAdapter;
import com.valtetro.goodstudent.primary.adapter.MyCollectionAdapter;
import com.valtetro.goodstudent.primary.bean.CollectionBean;
import com.valtetro.goodstudent.primary.bean.ExerciseEntity;
import com.valtetro.goodstudent.primary.bean.ResponseBean;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.DialogUtil;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.JsonUtil;
import com.valtetro.goodstudent.primary.util.MyToast;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = "MyCollectActivity";
	/**
	 * Mode values stored as an Integer tag on btnRight; the click handlers read it back with
	 * Integer.valueOf(tag.toString()).
	 */
	private final int BTN_NORMAL = 0;
	private final int BTN_PRESSED = 1;
	private Button btnRight;
	private ListView lvCollections;
	private Button btnSelectedAll;
	private Button btnDelete;
	private View btnLayout;
	private HorizontalListView_CollectAdapter hAdapter;
	private MyCollectionAdapter collectionAdapter;
	/**
	 * Raised and lowered together with adds to and removals from results, and shown in the delete
	 * button's label.
	 */
	private int checkNum = 0; // 记录选中的条目数量
	private String userMobile;
	private String gradeName;

	/**
	 * The same list instance is handed to MyCollectionAdapter, so the tasks change it in place and
	 * then call notifyDataSetChanged.
	 */
	private List<CollectionBean> collectionData = new ArrayList<CollectionBean>();

	/**
	 * Rows checked in edit mode; it holds the same objects taken from collectionData, so
	 * CollectionDeleteTask can remove them from that list.
	 */
	private ArrayList<CollectionBean> results = new ArrayList<CollectionBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_collection);
		MyApplication.getInstance().addActvity(this);
		initView();
	}

	private void initView() {
		// Falls back to null when no account is stored; the value is put straight into the request
		// URL path.
		userMobile = PreferenceUtils.getPrefString(this, "user_account", null);
		String gradeCode = PreferenceUtils.getPrefString(this, "default_grade_code", null);
		gradeName = Stage_Grade_Service.getInstance().getGradeName(gradeCode);

		btnRight = this.getBtn_Right();
		btnRight.setOnClickListener(this);
		setTitle("我的收藏");
		getBtn_Left().setOnClickListener(this);

		btnLayout = findViewById(R.id.layout_btn);
		btnSelectedAll = (Button) findViewById(R.id.btn_select_all);
		btnSelectedAll.setOnClickListener(this);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(this);

		// Each entry is turned into the subject name sent to the server through getSubjectName.
		List<String> subjects = Stage_Grade_Service.getInstance().getSubjectWithConfig(gradeCode);
		HorizontalListView hListView = (HorizontalListView) findViewById(R.id.hlv);
		hAdapter = new HorizontalListView_CollectAdapter(this, subjects);
		hListView.setAdapter(hAdapter);

		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each tap starts a fresh fetch of page "1" with page size "10" and drops back to
				// normal mode, clearing any selection.
				hAdapter.setSelectItem(position);
				hAdapter.notifyDataSetChanged();
				String subjectName = Stage_Grade_Service.getInstance().getSubjectName(subjects.get(position));
				// Parameter order must match doInBackground: mobile, grade name, subject name,
				// page, page size.
				new GetCollectionsTask().execute(userMobile, gradeName, subjectName, "1", "10");
				setRightBtnModel(BTN_NORMAL);
			}
		});

		lvCollections = (ListView) findViewById(R.id.lv_collections);
		collectionAdapter = new MyCollectionAdapter(this, collectionData);
		lvCollections.setAdapter(collectionAdapter);
		lvCollections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is set by setRightBtnModel, which initView calls before any row can be
				// clicked.
				if (Integer.valueOf(btnRight.getTag().toString()).intValue() == BTN_PRESSED) {
					MyCollectionAdapter.ViewHolder holder = (MyCollectionAdapter.ViewHolder) view.getTag();
					// The checkbox is toggled first, and its new state is then recorded in the
					// adapter's map under this position.
					holder.cb.toggle();
					collectionAdapter.getIsSelected().put(position, holder.cb.isChecked());
					if (holder.cb.isChecked() == true) {
						results.add(collectionData.get(position));
						checkNum++;
					} else {
						results.remove(collectionData.get(position));
						checkNum--;
					}
					btnDelete.setText("删除" + " ( " + checkNum + " ) ");
				} else {
					// Normal mode sends {"code": questionCode}; the empty second parameter becomes
					// the SELECTED_OPTION extra.
					JSONObject valuePairs;
					try {
						valuePairs = new JSONObject();
						valuePairs.put("code", collectionData.get(position).getQuestionCode());
						String jsonString = valuePairs.toString();
						new GetExerciseTask().execute(jsonString, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Loads the first subject on start, which needs the subject list to hold at least one
		// entry, since get(0) throws on an empty list.
		String defaultSubject = Stage_Grade_Service.getInstance().getSubjectName(subjects.get(0));
		new GetCollectionsTask().execute(userMobile, gradeName, defaultSubject, "1", "10");
		setRightBtnModel(BTN_NORMAL);
	}

	/**
	 * Only BTN_NORMAL hides checkboxes and resets the selection through setCheckBoxShow(false);
	 * for BTN_PRESSED, onClick shows the checkboxes before calling this.
	 */
	private void setRightBtnModel(int model) {
		switch (model) {
		case BTN_NORMAL:
			btnRight.setText("删除");
			btnRight.setTag(Integer.valueOf(BTN_NORMAL));
			setCheckBoxShow(false);
			btnLayout.setVisibility(View.GONE);
			break;

		case BTN_PRESSED:
			btnRight.setText("取消");
			btnRight.setTag(Integer.valueOf(BTN_PRESSED));
			btnDelete.setText("删除");
			btnLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置CheckBox的显示与隐藏
	 * */
	private void setCheckBoxShow(boolean flag) {
		// Only the rows currently attached to the ListView are touched, and with no attached rows
		// initDate is not called.
		for (int i = 0; i < lvCollections.getChildCount(); i++) {
			MyCollectionAdapter.ViewHolder vHollder = (MyCollectionAdapter.ViewHolder) lvCollections.getChildAt(i).getTag();
			vHollder.cb.setVisibility(flag ? View.VISIBLE : View.GONE);
			vHollder.cb.setSelected(false);
			collectionAdapter.initDate();
		}
		// The selection and count are reset whatever the flag.
		results.clear();
		checkNum = 0;
		collectionAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish();
			break;
		case R.id.base_btn_right:// 头部布局右边按钮
			
			// NORMAL shows the checkboxes and enters edit mode; PRESSED returns to normal mode,
			// which hides them and clears the selection.
			switch (Integer.valueOf(v.getTag().toString()).intValue()) {
			case BTN_NORMAL: // 普通模式
				setCheckBoxShow(true);
				setRightBtnModel(BTN_PRESSED);
				break;

			case BTN_PRESSED: //编辑模式
				setRightBtnModel(BTN_NORMAL);
				break;
			}
			break;
		case R.id.btn_select_all: // 按钮布局 全选
			// Clearing before addAll keeps results equal to collectionData without duplicates, so
			// the count set below matches.
			if (!results.isEmpty()) {
				results.clear();
			}
			results.addAll(collectionData);
			for (int i = 0; i < lvCollections.getChildCount(); i++) {
				MyCollectionAdapter.ViewHolder vHollder = (MyCollectionAdapter.ViewHolder) lvCollections.getChildAt(i).getTag();
				vHollder.cb.setVisibility(View.VISIBLE);
				collectionAdapter.initDate_selectAll();
			}

			// For example, with 7 loaded items the label reads "删除 ( 7 )".
			checkNum = collectionData.size();
			collectionAdapter.notifyDataSetChanged();
			btnDelete.setText("删除" + " ( " + checkNum + " ) ");
			break;

		case R.id.btn_delete: // 按钮布局 删除
			String codes = "";
			for (int i = 0; i < results.size(); i++) {
				// Joins the codes with commas and no trailing comma: codes a, b and c give
				// "a,b,c"; an empty selection gives "".
				codes += (results.size() - 1) == i ? results.get(i).getCode() : results.get(i).getCode() + ",";
			}
			String jsonString = null;
			try {
				JSONObject valuePairs = new JSONObject();
				valuePairs.put("code", codes);
				jsonString = valuePairs.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// jsonString stays null if building the JSON failed.
			new CollectionDeleteTask().execute(jsonString);
			break;

		default:
			break;
		}
	}

	/**
	 * 查询我的收藏
	 * */
	class GetCollectionsTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * The raw response body is kept here and parsed in onPostExecute.
		 */
		private String collectJson;

		@Override
		protected Boolean doInBackground(String... params) {
			String mobile = params[0];
			String gradeName = params[1];
			String subjectName = params[2];
			String cp = params[3];
			String pSize = params[4];
			try {
				// With page 1 and size 10 the path ends in "/<mobile>/<encoded grade>/<encoded
				// subject>/1/10/find.json"; URLEncoder encodes spaces as '+'.
				String url = Constant.POST_IP + "my/collection/" + mobile + "/" + URLEncoder.encode(gradeName, "UTF-8")
						+ "/" + URLEncoder.encode(subjectName, "UTF-8") + "/" + cp + "/" + pSize + "/find.json";
				Log.i(TAG, "查找收藏  ===  " + url + "       学科 == " + subjectName);
				collectJson = HttpUtils.get(url);
				Log.i(TAG, "查找我的收藏 ==   " + collectJson);
				// true only means the request returned; the body is parsed later on the UI thread.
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
			if (result) {
				try {
					// The list is cleared before parsing. A JSONException partway through leaves
					// only the items read before it, and the list shows those.
					if (!collectionData.isEmpty()) {
						collectionData.clear();
					}
					// Expects an object with a "content" array, and every element needs all six
					// keys read below, or getString throws.
					JSONArray jsonArray = (JSONArray) (new JSONObject(collectJson)).get("content");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = (JSONObject) jsonArray.get(i);
						CollectionBean bean = new CollectionBean();
						bean.setCollectionFrom(obj.getString("collectionFrom"));
						bean.setCreateAt(obj.getString("createAt"));
						bean.setQuestionType(obj.getString("questionType"));
						bean.setCode(obj.getString("code"));
						bean.setQuestionCode(obj.getString("questionCode"));
						bean.setStem(obj.getString("stem"));
						collectionData.add(bean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A failed request empties the list, so the previous subject's collections are not
				// shown under the new one.
				collectionData.clear();
				MyToast.showShort(MyCollectActivity.this, "网络加载数据失败");
			}
			// Runs after both success and failure, so the adapter's selection state is reset for
			// the new contents.
			collectionAdapter.initDate();
			collectionAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 根据收藏习题的code获取习题详情
	 * */
	class GetExerciseTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Filled in the background and read in onPostExecute.
		 */
		private ExerciseEntity exerciseEntity;

		private String selected;

		@Override
		protected void onPreExecute() {
			// The dialog is closed in onPostExecute whatever the result.
			DialogUtil.showProgressDialog(MyCollectActivity.this, "数据加载中... ");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String jsonParam = params[0];
			selected = params[1];
			try {
				String exerciseJson = HttpUtils.doPost(Constant.POST_IP + "find/single-answer.json", jsonParam);
				// Only IOException is caught, so true means the response was read and passed to
				// getEntityFromJson.
				exerciseEntity = JsonUtil.getEntityFromJson(exerciseJson, ExerciseEntity.class);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Intent intent = new Intent(MyCollectActivity.this, ExerciseInfoActivity.class);
				intent.putExtra("EXERCISE_ENTITY", exerciseEntity);
				intent.putExtra("SELECTED_OPTION", selected);
				intent.putExtra("TEST_INDEX", -2);
				startActivity(intent);
			}
			// Closed whether or not the detail screen was started.
			DialogUtil.closeProgressDialog();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 收藏删除
	 * */
	class CollectionDeleteTask extends AsyncTask<String, Void, Boolean> {

		private ResponseBean response;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// params[0] is the body built in onClick, such as {"code":"a,b,c"}.
				String res = HttpUtils.doPost(Constant.POST_IP + "my/collection/batch/delete.json", params[0]);
				response = JsonUtil.getEntityFromJson(res, ResponseBean.class);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The && stops response from being read when the request failed, since response is
			// then unset.
			if (result && response.getCode().contains("success")) {
				// Must run before results is cleared, because removeAll uses results to choose
				// what to drop.
				collectionData.removeAll(results);
				collectionAdapter.notifyDataSetChanged();
				results.clear();
				// Returning to normal mode calls setCheckBoxShow(false), which hides the
				// checkboxes and resets checkNum.
				setRightBtnModel(BTN_NORMAL);
				MyToast.showShort(MyCollectActivity.this, "删除成功");
			}else{
				MyToast.showShort(MyCollectActivity.this, "删除失败");
			}
			super.onPostExecute(result);
		}
	}
}
