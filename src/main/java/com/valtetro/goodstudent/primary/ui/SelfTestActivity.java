/*
 * Runs a timed multiple-choice test. GetSelfTestTask fetches the paper; on success it starts the
 * countdown, records the start time and shows the first question through initDatas. Tapping an
 * option disables every option, scores it against the question's answer and adds a record to
 * CommitList through SortAnswer. It then either advances mPosition or, after the last question,
 * computes the score and posts everything through SubmitAnswerTask. A successful submit opens
 * CompleteTestActivity; a failed one undoes the last answer's bookkeeping and shows that question
 * again, so answering it again resubmits.
 */
package com.valtetro.goodstudent.primary.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.CommitResultEntity;
import com.valtetro.goodstudent.primary.bean.FightExerciseEntity;
import com.valtetro.goodstudent.primary.bean.FightingEntity;
import com.valtetro.goodstudent.primary.bean.OptionBean;
import com.valtetro.goodstudent.primary.bean.SelfLabelNode;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfTestActivity extends Activity {
	private static final String TAG = "SelfTestActivity";
	private FightingEntity fightingEntity;
	private FightExerciseEntity fightExerciseEntity;
	//操作左侧按键
	private Button leftBtn;
	/**
	 * Holds the latest confirmation dialog from showDialog so that showTimeOutDialog can dismiss
	 * it if it is still open.
	 */
	private AlertDialog dialog;
	private LinearLayout lvTestOptions;
	//顶部第一个textview
	private TextView tvTestType;
	//顶部第二个textview
	private TextView tvTestPosition;
	//试题题干
	private TextView tvStem;
	private TextView textView_moldtime;
	//试题选项的集合
	private List<OptionBean> options= new ArrayList<OptionBean>();
	/**
	 * Set from the question list size once the paper loads; it is both the denominator of the
	 * "n/total" header and the divisor of the final score.
	 */
	private int totalCount =0;//试题总个数
	private int mPosition=0;//试题位置
	/**
	 * Key of the option just tapped; it is compared by equals with answerOptring.
	 */
	private String selectOption;
	private String answerOptring;//正确答案的选项
	/**
	 * Result of the latest answer; the submit-failure path reads it to know which counter to roll
	 * back.
	 */
	private boolean IsTrue;//单道题正确或错误
	/**
	 * One JSON object per answered question, in answer order; a failed submit removes the last
	 * one.
	 */
	private JSONArray CommitList;//提交的答案汇总
	private int trueCount= 0;//回答正确的答案数量
	private int falseCount = 0;//回答错误的答案数量
	private int totalQuestion;//题目总数
	private String url;
	private String testCode;
	private String grade;
	private String subject;
	private String examName;
	private int reportId;
	/**
	 * countDown shows time/60 as the first field and time%60 as the second, so 90 is shown as
	 * "01:30".
	 */
	private int time;//整套试题的限时（分钟）
	private long startTime;//开始答题的时刻，用于计算用时
	/**
	 * Runs only the countdown ticks; onDestroy clears all of its callbacks.
	 */
	private final Handler mHandler = new Handler();//计时
	private int rankingNumber;
	/**
	 * One character per answered question, "1" for right and "0" for wrong; for example, right,
	 * wrong, right gives "101".
	 */
	private String userAnswers = "";//最终提交的答案结果汇总做成字符串
	private int userScore =0;//用户分数
	private float totalScore = 0.0f;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_test);
		// Registers this screen with the application; removeAllFightingActvity is called after a
		// successful submit.
		MyApplication.getInstance().addFightingActvity(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		//离开或交卷后停止计时
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void initView(){
		testCode = getIntent().getStringExtra("testCode");
		System.out.println("code===="+testCode);
		// The intent's testCode goes into the query string; getData_Tests builds the request body
		// separately.
		url = Constant.FIGHT_IP + "test/getTest?testCode=" +testCode;
		String gradeCode = PreferenceUtils.getPrefString(this, "default_grade_code", "");
		String subjectCode = PreferenceUtils.getPrefString(this, "default_subject_code", "");
		subject = Stage_Grade_Service.getInstance().getSubjectName(subjectCode);
		grade = Stage_Grade_Service.getInstance().getGradeName(gradeCode);
		//顶部左侧的返回按键
		leftBtn = (Button) findViewById(R.id.button_type_back);
		//显示时间的控件
		textView_moldtime = (TextView) findViewById(R.id.textView_moldtime); 
		// The on-screen back button and the hardware back key both lead to the same confirmation.
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog("确定放弃本次测试吗","取消","确定");
			}
		});
		tvTestType = (TextView) findViewById(R.id.tv_test_type);
		tvTestPosition = (TextView) findViewById(R.id.tv_test_position);
		tvStem = (TextView) findViewById(R.id.tv_stem);
		lvTestOptions = (LinearLayout) findViewById(R.id.lv_selt_options);
		CommitList = new JSONArray();
		//获取测试数据
		getData_Tests();
	} 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking repeat count 0 means a held key opens one dialog; returning true consumes the
		// event, so the activity does not close without confirmation.
		if(keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			showDialog("确定放弃本次测试吗","取消","确定");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	//点击返回按键，确认是否做完了测试卷，用户选择是则返回上一层界面
	private void showDialog(String content,String LeftButton,
			String RightButton) {
		View view = View.inflate(this, R.layout.dialog_two_button, null);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
		tvContent.setText(content);
		Button btnLeft = (Button) view.findViewById(R.id.btn_cannel);
		btnLeft.setText(LeftButton);
		Button btnRight = (Button) view.findViewById(R.id.btn_confirm);
		btnRight.setText(RightButton);
		tvContent.setText(content);
		// Stored in the field rather than a local so that showTimeOutDialog can dismiss it when
		// time runs out.
		dialog = new AlertDialog.Builder(this).create();
		view.findViewById(R.id.btn_cannel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						SelfTestActivity.this.finish();
					}
				});
		dialog.show();
		// The custom view is set after show(), because AlertDialog installs its own content when
		// it is first shown and would replace an earlier one.
		dialog.getWindow().setContentView(view);
	}

    /*
     * 这是最后拼成提交答案的方法
     */
	protected void SortAnswer(boolean isTrue) {
		JSONObject jsonObject = new JSONObject();
		try {
			if(isTrue){
				jsonObject.put("isRight", true);
			}else{
				jsonObject.put("isRight", false);
			}
			jsonObject.put("serialNumber", ""+(mPosition+1));
			List<String> knowledges = fightExerciseEntity.getKnowledges();
			JSONArray arrays = new JSONArray();
			if(knowledges!=null){
				for (int i = 0; i < knowledges.size(); i++) {
					arrays.put(knowledges.get(i));
				}
			}
			jsonObject.put("knowledges", arrays);
			String produces ="";
			List<SelfLabelNode> nodes = fightExerciseEntity.getSelfLabelNodes();
			// produces joins the first two characters of each non-null typeName with "@"; for
			// example, type names "ABx" and "CDy" give "AB@CD".
			for (int i = 0; i < nodes.size(); i++) {
				SelfLabelNode selfLabelNode = nodes.get(i);
				String typeName = selfLabelNode.getTypeName();
				if(typeName!=null){
					String substring = typeName.substring(0, 2);
					if(i < nodes.size()-1){
						produces+=substring+"@";
					}else{
						produces+=substring;
					}
				}
			}
			jsonObject.put("produces", produces);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The append is outside the try block, so a record that is only partly filled by a
		// JSONException is still added.
		CommitList.put(jsonObject);
	}
    
	/**
	 * Wraps a testCode in a JSON body and starts GetSelfTestTask. The body uses the literal here,
	 * while the URL built in initView carries the intent's code.
	 */
	private void getData_Tests() {
		//封装测试的参数
		JSONObject valuePairs = new JSONObject();
		try {
			valuePairs.put("testCode", "8a2a74685466cd300154750e1ce700f1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonString = valuePairs.toString();
		new GetSelfTestTask().execute(jsonString);
	}

	/**
	 * Packs the score, metadata and the per-question answers into one JSON body for
	 * SubmitAnswerTask; if a put throws, jsonString stays null and is still passed on.
	 */
	private void uploadExerciseResult(String testCode,
			String userUniqueId, int userScore, String subject,
			String grade, int time, Float totalScore, String testTitle, JSONArray commitList) {
		String jsonString = null;
		JSONObject valuePairs = new JSONObject();
		try {
			valuePairs.put("testCode", testCode);
			valuePairs.put("userUniqueId", userUniqueId);
			valuePairs.put("userScore", userScore);
			valuePairs.put("subjectName", subject);
			valuePairs.put("gradeName", grade);
			valuePairs.put("time", time);
			valuePairs.put("totalScore", totalScore);
			valuePairs.put("testTitle", testTitle);
			valuePairs.put("answers", commitList);
			jsonString = valuePairs.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new SubmitAnswerTask().execute(jsonString);
	}

	//为视图添加数据
	private void initDatas(FightingEntity fightingEntity, int currentPosition) {
		examName = fightingEntity.getExamName();
		tvTestType.setText(examName);
		String result = ""+(mPosition+1);
		// The header is "n/total" with only n coloured; for example, mPosition 2 and totalCount 10
		// give "3/10", with "3" in blue.
		SpannableString spannableString = new SpannableString(result+"/"+totalCount);
		spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#1794D7")), 0, result.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tvTestPosition.setText(spannableString);
		totalScore = fightingEntity.getTotalScore();
		fightExerciseEntity = fightingEntity.getQuestions().get(currentPosition);
		Log.i(TAG, "当前题的Code=="+fightExerciseEntity.getCode());
		totalQuestion = fightingEntity.getQuestions().size();
		answerOptring = fightExerciseEntity.getAnswer();
		new TextViewUtil(this, tvStem, StringUtil.trim(fightExerciseEntity.getStem())).initData();
		// The options and rows of the previous question are cleared first, or they would pile up
		// under the new ones.
		if (!options.isEmpty()) {
			options.clear();
		}
		if (lvTestOptions.getChildCount() != 0){
			lvTestOptions.removeAllViews();
		}
		try {
			// Options arrive as a JSON array of objects with optionKey and optionValue; on a
			// JSONException, the options parsed so far are still shown.
			JSONArray jsonArray = new JSONArray(StringUtil.trim(fightExerciseEntity.getOption()));
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject optionObject = (JSONObject) jsonArray.get(i);
				String optionString = optionObject.toString();
				JSONObject jsonObject = new JSONObject(optionString);
				OptionBean optionBean = new OptionBean();
				optionBean.setOptionKey(jsonObject.getString("optionKey"));
				optionBean.setOptionValue(jsonObject.getString("optionValue"));
				options.add(optionBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		fillOptions(options);
	}

	//填充测试卷试题的选项的方法
	private void fillOptions(final List<OptionBean> options) {
		for (int i = 0; i < options.size(); i++) {
			View view = View.inflate(getApplicationContext(), R.layout.item_option, null);
			TextView tvOptionKey = (TextView) view.findViewById(R.id.btn_option);
			TextView tvOptionValue = (TextView) view.findViewById(R.id.tv_option);
			tvOptionKey.setText(options.get(i).getOptionKey());
			tvOptionValue.setText(options.get(i).getOptionValue());
			new TextViewUtil(getBaseContext(), tvOptionValue, StringUtil.trim(options.get(i).getOptionValue())).initData();
			view.setFocusable(true);
			view.setEnabled(true);
			view.setTag(i);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//只能操作一次，点击后其余不能再点击
					int childCount = lvTestOptions.getChildCount();
					// Disabling every row on the first tap keeps each question to one answer;
					// initDatas inflates fresh, enabled rows for the next question.
					for (int j = 0 ; j < childCount;j++) {
						lvTestOptions.getChildAt(j).setFocusable(false);
						lvTestOptions.getChildAt(j).setEnabled(false);
					}
					int position = (Integer) view.getTag();
					//获取当前选择的选项
					selectOption = options.get(position).getOptionKey();
					//当选择的选项与答案正确的选项相等，回答正确
					if(selectOption.equals(answerOptring)){
						IsTrue = true;
						trueCount++;
						userAnswers+= "1";
					}else{
						falseCount++;
						IsTrue = false;
						userAnswers+= "0";
					}
					//拼接成json串
					SortAnswer(IsTrue);
					// Moves to the next question while one remains; otherwise this was the last
					// answer, and the test is scored and submitted.
					if(mPosition+1 < fightingEntity.getQuestions().size()){
						mPosition++;
						initDatas(fightingEntity, mPosition);
					}else{
						// The score is worked in float and then truncated; for example, totalScore
						// 100 with 2 right out of 3 gives 66.67, which becomes 66.
						userScore = (int) (totalScore*trueCount/totalCount);
						String userUniqueId = Constant.userInfo.code;
						//上传试卷答案保存结果
						int usedTime = (int) ((SystemClock.elapsedRealtime() - startTime) / 60000);//实际用时（分钟）
						uploadExerciseResult(testCode, userUniqueId, userScore, subject, grade, usedTime, totalScore, examName, CommitList);
					}
				}
			});
			view.setPadding(15, 15, 15, 15);
			lvTestOptions.setPadding(10, 10, 10, 10);
			lvTestOptions.addView(view);
		}
	}
	//计时的方法
	private void countDown(final int time) {
		//time是测试的总时长
		// 更新分钟     
		if (time%60<10) {  
			textView_moldtime.setText("0" +time / 60+":0"+time%60);   
		}else {
			textView_moldtime.setText("0" +time / 60+":"+time%60);
		}
		mHandler.postDelayed(new Runnable() {
			int hour = (time/60);
			int minute = (time - hour*60); 
			@Override
			public void run() {
				minute--;     
				if (minute == -1) {       
					minute = 59;       
					hour--;       
				}
				if (minute ==0) {
					if (hour==0&&minute ==0) {
						// Returning without reposting ends the ticks; removeCallbacks also drops
						// any copy still queued.
						mHandler.removeCallbacks(this);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								textView_moldtime.setText("00:00");
								showTimeOutDialog("您未在规定时间内做完试卷，确定返回试卷列表页面！", "确定");
							}
						});
						return;
					}else {
						minute = 60;     
						hour--; 
					}
				}
					if (minute < 10) {      
						textView_moldtime.setText("0" + hour + ":" + "0" + minute); 
					} else {       
						textView_moldtime.setText("0" + hour + ":" + minute);  
					}     
					mHandler.postDelayed(this, 60 * 1000);   
			}
		}, 60 * 1000);
	}
	
	/**
	 * Replaces any open confirmation with a one-button timeout dialog. The activity finishes when
	 * the button is tapped or after 15 seconds, whichever comes first.
	 */
	private void showTimeOutDialog(String content,
			String RightButton) {
		if (dialog!=null&&dialog.isShowing()) {
			dialog.dismiss();
		}
		View view = View.inflate(this, R.layout.dialog_one_button, null);
		TextView tvContent = (TextView) view.findViewById(R.id.dialog_tv_content);
		tvContent.setText(content);
		Button btnRight = (Button) view.findViewById(R.id.btn_dialog_return);
		btnRight.setText(RightButton);
		final AlertDialog timeOutDialog = new AlertDialog.Builder(this).create();
		view.findViewById(R.id.btn_dialog_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						timeOutDialog.dismiss();
						SelfTestActivity.this.finish();
					}
				});
		timeOutDialog.show();
		timeOutDialog.getWindow().setContentView(view);
		// Posted on a new Handler rather than mHandler, so the clear in onDestroy does not cancel
		// this delayed finish.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if(timeOutDialog.isShowing()){
					timeOutDialog.dismiss();
					SelfTestActivity.this.finish();
				}else if(!timeOutDialog.isShowing()&&SelfTestActivity.this!=null){
					SelfTestActivity.this.finish();
				}
				
			}
		}, 15000L);
	}
	
	/**
	 * Posts the answer JSON to report/submit; the result counts as success only when the response
	 * maps to a non-null CommitResultEntity.
	 */
	class SubmitAnswerTask extends AsyncTask<String,Void,Boolean>{
		private String commitResults;
		private Intent intent;
		private CommitResultEntity commitResult;
		@Override
		protected void onPreExecute() {
			//显示加载对话框
			DialogUtil.showProgressDialog(SelfTestActivity.this, "数据加载中... ");
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			String jsonParam = params[0];
			Boolean b = false;
			try {
				System.out.println("上传的答案======"+jsonParam);
				commitResults = HttpUtils.doPost(Constant.FIGHT_IP + "report/submit", jsonParam);
				System.out.println(commitResults+"返回的结果");
				commitResult = JsonUtil.getEntityFromJson(commitResults, CommitResultEntity.class);
				b = commitResult != null;
			} catch (IOException e) {
				b = false;
				e.printStackTrace();
			}
			return b;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			DialogUtil.closeProgressDialog();
			if(result){
				// On success, the server's reportId and rankingNumber travel with the local score
				// and counts to CompleteTestActivity; every registered test screen is then closed.
				reportId = commitResult.getReportId();
				rankingNumber = commitResult.getRankingNumber();
				intent = new Intent(getApplicationContext(), CompleteTestActivity.class);
				intent.putExtra("totalScore", totalScore);
				intent.putExtra("reportId", reportId);
				intent.putExtra("rankingNumber", rankingNumber);
				intent.putExtra("testCode", testCode);
				intent.putExtra("userScore", userScore);
				intent.putExtra("totalQuestion", totalQuestion);
				intent.putExtra("falseCount", falseCount);
				intent.putExtra("userAnswers", userAnswers);
				intent.putExtra("examName", examName);
				startActivity(intent);
				MyApplication.getInstance().removeAllFightingActvity();
			}else{
				MyToast.show(getApplicationContext(), "答案提交失败,请检查网络设置！", Toast.LENGTH_SHORT);
				//撤回最后一题的作答并重新显示，再答一次即重新提交
				CommitList.remove(CommitList.length() - 1);
				// IsTrue still holds the last answer's result, because nothing has changed it
				// since that tap.
				if (IsTrue) {
					trueCount--;
				} else {
					falseCount--;
				}
				userAnswers = userAnswers.substring(0, userAnswers.length() - 1);
				// Redraws the same question with enabled options, so the next tap scores it again
				// and triggers a new submit.
				initDatas(fightingEntity, mPosition);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Fetches the paper into the fightingEntity field on the background thread; onPostExecute
	 * reads the field afterwards on the UI thread.
	 */
	class GetSelfTestTask extends AsyncTask<String,Void,Boolean>{
		private String exerciseJson;
		@Override
		protected void onPreExecute() {
			//显示加载对话框
			DialogUtil.showProgressDialog(SelfTestActivity.this, "数据加载中... ");
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			String jsonParam = params[0];
			Boolean b = false;
			try {
				exerciseJson = HttpUtils.doPost(url, jsonParam);
				System.out.println("试题内容===="+exerciseJson);
				fightingEntity = JsonUtil.getEntityFromJson(exerciseJson, FightingEntity.class);
				// Success here means only that the request finished without an IOException; a null
				// or incomplete entity surfaces as an exception in onPostExecute.
				b =  true;
			} catch (IOException e) {
				b = false;
				e.printStackTrace();
			}
			return b;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			DialogUtil.closeProgressDialog();
			if(result){
				try{
					// totalCount must be set before initDatas, because the header reads it;
					// startTime is recorded just as the countdown begins.
					time = fightingEntity.getExamTime();
					startTime = SystemClock.elapsedRealtime();
					countDown(time);
					totalCount =  fightingEntity.getQuestions().size();
					//获取试题的数据，初始化界面数据
					initDatas(fightingEntity, mPosition);
				}catch (Exception e){
					MyToast.show(getApplicationContext(), "试卷加载失败", Toast.LENGTH_SHORT);
					SelfTestActivity.this.finish();
				}
			}else{
				// On a network failure the screen stays open, with no questions and no countdown.
				MyToast.show(getApplicationContext(), "网络连接超时", Toast.LENGTH_SHORT);
			}
			super.onPostExecute(result);
		}
	}
}
