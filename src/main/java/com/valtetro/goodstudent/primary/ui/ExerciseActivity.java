/*
 * Runs a practice session over the questions of one knowledge point. GetExerciseTask fetches the
 * questions for the intent's knowledge and difficulty into tests, then showQuestion shows
 * tests[mPosition]. Tapping an option calls answer, which scores it, marks the options, enables
 * the next button and, for a logged-in user, posts an answer record. The next button advances
 * mPosition until the last question, then showSummary turns it into a finish button; mPosition,
 * answered, rightCount and done are the state these steps share.
 */
package com.valtetro.goodstudent.primary.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.ExerciseEntity;
import com.valtetro.goodstudent.primary.bean.KnowledgeEntity;
import com.valtetro.goodstudent.primary.bean.OptionBean;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.DialogUtil;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.JsonUtil;
import com.valtetro.goodstudent.primary.util.MyToast;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;
import com.valtetro.goodstudent.primary.util.StringUtil;
import com.valtetro.goodstudent.primary.util.TextViewUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识点练习：逐题作答，记录答题，收藏试题，最后显示答对数
 */
public class ExerciseActivity extends BaseActivity implements View.OnClickListener {
	private KnowledgeEntity knowledge;
	private int difficultyLevel;
	/**
	 * Filled once by GetExerciseTask; indexing by mPosition relies on it being non-empty whenever
	 * showQuestion runs.
	 */
	private List<ExerciseEntity> tests = new ArrayList<ExerciseEntity>();
	private List<OptionBean> options = new ArrayList<OptionBean>();
	private OptionAdapter optionAdapter;
	private TextView tvPosition, tvStem;
	private ListView lvOptions;
	private Button btnCollect, btnNext;
	private int mPosition = 0;
	private int rightCount = 0;
	/**
	 * Set on the first option tap of a question and reset by showQuestion, so each question counts
	 * at most once toward rightCount.
	 */
	private boolean answered;
	/**
	 * Once true, the next button finishes the activity instead of moving on.
	 */
	private boolean done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_exercise);
		MyApplication.getInstance().addActvity(this);
		knowledge = (KnowledgeEntity) getIntent().getSerializableExtra("Knowledge");
		// The difficulty defaults to 1 when the intent carries none. The Knowledge extra must be
		// present, since its name becomes the title.
		difficultyLevel = getIntent().getIntExtra("difficultyLevel", 1);
		setTitle(knowledge.getName());
		hideBtnRight();
		tvPosition = (TextView) findViewById(R.id.tv_position);
		tvStem = (TextView) findViewById(R.id.tv_stem);
		lvOptions = (ListView) findViewById(R.id.lv_options);
		btnCollect = (Button) findViewById(R.id.btn_collect);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnCollect.setOnClickListener(this);
		// 未登录时不能收藏
		btnCollect.setVisibility(Constant.userInfo == null ? View.GONE : View.VISIBLE);
		btnNext.setOnClickListener(this);
		lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				answer(position);
			}
		});
		new GetExerciseTask().execute();
	}

	/** 显示当前题 */
	private void showQuestion() {
		ExerciseEntity entity = tests.get(mPosition);
		answered = false;
		// Next stays disabled until the question is answered, so a question cannot be skipped.
		btnNext.setEnabled(false);
		tvPosition.setText((mPosition + 1) + "/" + tests.size());
		new TextViewUtil(this, tvStem, StringUtil.trim(entity.getStem())).initData();
		options.clear();
		// The question's option field is parsed from JSON into OptionBean items, and a new adapter
		// is made for each question.
		options.addAll(JsonUtil.jsonToList(StringUtil.trim(entity.getOption()), OptionBean.class));
		optionAdapter = new OptionAdapter(this, options);
		lvOptions.setAdapter(optionAdapter);
	}

	/** 选择选项即作答 */
	private void answer(int position) {
		if (answered) {
			return;
		}
		answered = true;
		ExerciseEntity entity = tests.get(mPosition);
		String selected = options.get(position).getOptionKey();
		// The answer is right only when the chosen option key equals the question's answer string
		// exactly.
		boolean right = selected.equals(entity.getAnswer());
		if (right) {
			rightCount++;
		}
		// Passes both the chosen and the correct key so the adapter can mark them.
		optionAdapter.setRightOption(selected, entity.getAnswer());
		btnNext.setEnabled(true);
		if (Constant.userInfo != null) {
			try {
				JSONObject body = new JSONObject();
				body.put("userName", Constant.userInfo.userName);
				body.put("questionCode", entity.getCode());
				body.put("knowledgeCode", knowledge.getCode());
				body.put("answer", selected);
				body.put("right", right);
				// The record is posted in the background with collect false, so its reply is
				// ignored.
				new PostTask(false).execute(Constant.POST_IP + "my/answer/create.json", body.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 练习结束：答对数/总数 */
	private void showSummary(String text) {
		done = true;
		tvPosition.setVisibility(View.GONE);
		lvOptions.setVisibility(View.GONE);
		btnCollect.setVisibility(View.GONE);
		tvStem.setText(text);
		btnNext.setText("完成");
		btnNext.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			if (done) {
				finish();
			} else if (mPosition + 1 < tests.size()) {
				mPosition++;
				showQuestion();
			} else {
				showSummary("练习完成：答对 " + rightCount + " / " + tests.size() + " 题");
			}
			break;
		case R.id.btn_collect:
			// The button is only visible when Constant.userInfo was set at onCreate, and
			// showSummary hides it, so userInfo is read here as the logged-in user.
			if (!tests.isEmpty()) {
				try {
					JSONObject body = new JSONObject();
					body.put("userName", Constant.userInfo.userName);
					body.put("questionCode", tests.get(mPosition).getCode());
					// Grade and subject names are looked up from the default codes saved in
					// preferences.
					body.put("gradeName", Stage_Grade_Service.getInstance().getGradeName(
							PreferenceUtils.getPrefString(this, "default_grade_code", "")));
					body.put("subjectName", Stage_Grade_Service.getInstance().getSubjectName(
							PreferenceUtils.getPrefString(this, "default_subject_code", "")));
					body.put("collectionFrom", knowledge.getName());
					new PostTask(true).execute(Constant.POST_IP + "my/collection/create.json", body.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/** 获取知识点试题 */
	class GetExerciseTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(ExerciseActivity.this, "数据加载中...");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// The knowledge code is URL-encoded as UTF-8 because it sits in a path segment.
				String url = Constant.POST_IP + "question/knowledge/"
						+ URLEncoder.encode(knowledge.getCode(), "UTF-8") + "/"
						+ difficultyLevel + "/find.json";
				// Any failure in the request or the parsing lands in the catch and reports false.
				tests.addAll(JsonUtil.jsonToList(HttpUtils.get(url), ExerciseEntity.class));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			DialogUtil.closeProgressDialog();
			// Each outcome ends in either the first question or a summary. After a failure or an
			// empty result, the next button reads 完成 and closes the screen.
			if (!result) {
				MyToast.showShort(ExerciseActivity.this, "网络加载数据失败");
				showSummary("网络加载数据失败");
			} else if (tests.isEmpty()) {
				showSummary("该知识点暂无练习题");
			} else {
				showQuestion();
			}
		}
	}

	/** 提交答题记录 / 收藏试题 */
	class PostTask extends AsyncTask<String, Void, String> {
		private boolean collect;

		PostTask(boolean collect) {
			this.collect = collect;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				return HttpUtils.doPost(params[0], params[1]);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Only a collect request reports to the user; it counts as success when the reply
			// contains "success".
			if (collect) {
				MyToast.showShort(ExerciseActivity.this,
						result != null && result.contains("success") ? "收藏成功" : "收藏失败");
			}
		}
	}
}
