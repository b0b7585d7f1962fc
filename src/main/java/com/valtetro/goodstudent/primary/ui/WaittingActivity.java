package com.valtetro.goodstudent.primary.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.ExerciseEntity;
import com.valtetro.goodstudent.primary.bean.OptionBean;
import com.valtetro.goodstudent.primary.bean.UserBean;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.DialogUtil;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.JsonUtil;
import com.valtetro.goodstudent.primary.util.MyToast;
import com.valtetro.goodstudent.primary.util.StringUtil;
import com.valtetro.goodstudent.primary.util.TextViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PK对战：显示对手，逐题作答并计时，结束后进入比试结果
 */
public class WaittingActivity extends BaseActivity {
	private UserBean matchUser;
	private int pkType;
	private String code;
	private ArrayList<ExerciseEntity> tests = new ArrayList<ExerciseEntity>();
	private ArrayList<String> resultList_mine = new ArrayList<String>();
	private ArrayList<String> resultList_other = new ArrayList<String>();
	private long time_other;
	private long startTime;
	private int mPosition = 0;
	private int rightCount_mine = 0;
	private List<OptionBean> options = new ArrayList<OptionBean>();
	private TextView tvPosition, tvStem;
	private ListView lvOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_waitting);
		MyApplication.getInstance().addActvity(this);
		setTitle("PK");
		hideBtnRight();
		matchUser = (UserBean) getIntent().getSerializableExtra("MATCH_USER");
		pkType = getIntent().getIntExtra("PK_TYPE", 0);
		ImageView ivOther = (ImageView) findViewById(R.id.iv_other_head);
		if (matchUser.imagePath == null || "".equals(matchUser.imagePath)) {
			ivOther.setImageResource(R.drawable.default_other_head);
		} else {
			ImageLoader.getInstance().displayImage(matchUser.imagePath, ivOther);
		}
		((TextView) findViewById(R.id.tv_other_name)).setText(
				matchUser.nickName == null ? matchUser.userName : matchUser.nickName);
		tvPosition = (TextView) findViewById(R.id.tv_position);
		tvStem = (TextView) findViewById(R.id.tv_stem);
		lvOptions = (ListView) findViewById(R.id.lv_options);
		lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				answer(options.get(position).getOptionKey());
			}
		});
		String jsonString = null;
		try {
			JSONObject params = new JSONObject();
			params.put("username", Constant.userLogin.getUserInfo().getUserName());
			params.put("matchUser", matchUser.userName);
			jsonString = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetQuestionsTask().execute(jsonString);
	}

	/** 显示当前题 */
	private void showQuestion() {
		ExerciseEntity entity = tests.get(mPosition);
		tvPosition.setText((mPosition + 1) + "/" + tests.size());
		new TextViewUtil(this, tvStem, StringUtil.trim(entity.getStem())).initData();
		options.clear();
		options.addAll(JsonUtil.jsonToList(StringUtil.trim(entity.getOption()), OptionBean.class));
		lvOptions.setAdapter(new OptionAdapter(this, options));
	}

	/** 作答后进入下一题，最后一题后打开比试结果 */
	private void answer(String selected) {
		resultList_mine.add(selected);
		if (selected.equals(tests.get(mPosition).getAnswer())) {
			rightCount_mine++;
		}
		if (mPosition + 1 < tests.size()) {
			mPosition++;
			showQuestion();
			return;
		}
		int rightCount_other = 0;
		for (int i = 0; i < tests.size(); i++) {
			if (resultList_other.get(i).equals(tests.get(i).getAnswer())) {
				rightCount_other++;
			}
		}
		Intent intent = new Intent(this, CompareResultActivity.class);
		intent.putExtra("CODE", code);
		intent.putExtra("PK_TYPE", pkType);
		intent.putExtra("RIGHT_COUNT_MINE", rightCount_mine);
		intent.putExtra("RIGHT_COUNT_OTHER", rightCount_other);
		intent.putExtra("MATCH_USER", matchUser);
		intent.putStringArrayListExtra("RESULT_LIST_MINE", resultList_mine);
		intent.putStringArrayListExtra("RESULT_LIST_OTHER", resultList_other);
		intent.putExtra("TIME_MINE", (System.currentTimeMillis() - startTime) / 1000);
		intent.putExtra("TIME_OTHER", time_other);
		intent.putExtra("TESTS", tests);
		startActivity(intent);
		finish();
	}

	/** 获取本局试题及对手答案 */
	class GetQuestionsTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(WaittingActivity.this, "数据加载中...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				JSONObject object = new JSONObject(HttpUtils.doPost(Constant.POST_IP + "pk/get/questions.json", params[0]));
				code = object.getString("code");
				time_other = object.getLong("time");
				tests.addAll(JsonUtil.jsonToList(object.getJSONArray("questions").toString(), ExerciseEntity.class));
				JSONArray answers = object.getJSONArray("answers");
				for (int i = 0; i < answers.length(); i++) {
					resultList_other.add(answers.getString(i));
				}
				return !tests.isEmpty();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			DialogUtil.closeProgressDialog();
			if (result) {
				startTime = System.currentTimeMillis();
				showQuestion();
			} else {
				MyToast.showShort(WaittingActivity.this, "没找到符合条件的数据...");
				finish();
			}
		}
	}
}
