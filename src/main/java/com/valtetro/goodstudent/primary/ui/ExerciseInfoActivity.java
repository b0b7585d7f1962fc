/*
 * Shows the review of one finished exercise: its stem, difficulty stars, options, correct and
 * chosen answers, analysis text, an optional expert audio analysis and how many people got it
 * right. onCreate reads the exercise, the chosen option and a mode number from the Intent, sets up
 * the audio player and picks the title. findView then binds the views, and initView fills them.
 * GetStatisticTask fetches the accuracy in the background and fills its views when it returns. The
 * audio button keeps its state as a view tag: setRadioStatus writes it and onClick reads it, and
 * both the player's completion callback and a playback failure set it back to the play state.
 */
package com.valtetro.goodstudent.primary.ui;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.ExerciseEntity;
import com.valtetro.goodstudent.primary.bean.OptionBean;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.ListViewUtility;
import com.valtetro.goodstudent.primary.util.MyToast;
import com.valtetro.goodstudent.primary.util.Player;
import com.valtetro.goodstudent.primary.util.StringUtil;
import com.valtetro.goodstudent.primary.util.TextViewUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseInfoActivity extends BaseActivity implements View.OnClickListener{

	private final String TAG="ExerciseInfoActivity";
	private TextView tvStem,tvAnalyze;
	/**选项列表*/
	private ListView optionListView;
	private List<OptionBean> options=new ArrayList<OptionBean>();
	private OptionAdapter optionAdapter;
	/**正确率*/
	private TextView tvAccurTitle,tvAccuracy;
	/**解析界面*/
	private RelativeLayout layoutAnalyzeCard;
	/**收藏列表状态时的提示*/
	private TextView tvSelectedTitle;
	private TextView tvRightAnswer; // 正确答案
	private TextView tvSelectedAnswer; //已选答案
	/**布局界面*/
	private ViewGroup starLayout;// 星级
	private View radioLayout;
  private ImageView ivRadio;
  private TextView tvRadio;
  /**
   * Created in onCreate with a completion listener. onClick starts playback from a worker thread
   * and pauses it from the UI thread, and onDestroy stops it.
   */
  private Player player;
  /**
   * These values are stored as the audio button's tag. RADIO_PLAY means a tap will play;
   * RADIO_PAUSE means audio is playing and a tap will stop it.
   */
  private final int RADIO_PLAY=0;
  private final int RADIO_PAUSE=1;
	/**跳转参数*/
	private ExerciseEntity exerciseEntity;
	private String selectedOption;
	/**
	 * Read from the TEST_INDEX extra, which defaults to 0. The values -1 and -2 select the history
	 * and favorites titles. Any other value is a zero-based question index shown one-based, so 0
	 * gives the title suffix ( 1 ).
	 */
	private int activity_type; // -1是历史界面过来
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_exercise_info);
		MyApplication.getInstance().addActvity(this);
		Constant.addActvity(this);
		// initView and the statistics request use exerciseEntity and selectedOption directly, so
		// the caller must supply both extras.
		exerciseEntity=(ExerciseEntity) getIntent().getSerializableExtra("EXERCISE_ENTITY");
		selectedOption=getIntent().getStringExtra("SELECTED_OPTION");
		activity_type=getIntent().getIntExtra("TEST_INDEX",0);
		hideBtnRight();
		//专家语音解析播放监听
		MediaPlayer.OnCompletionListener myCompletionListener
        =new MediaPlayer.OnCompletionListener() {
			// Runs when the audio ends and resets the button, so the next tap plays again.
			@Override public void onCompletion(MediaPlayer mp) {
				Log.i(TAG, "播放完成");
				setRadioStatus(RADIO_PLAY);
			}
    };
    player=new Player(myCompletionListener);
    //界面标题
    if (activity_type==-1) {
			setTitle("做题历史");
		}else if (activity_type==-2) {
			setTitle("收藏");
		}else {
			setTitle("答案解析"+"( "+(activity_type+1)+" )");
		}
		// findView must run before initView, because initView writes into the views that findView
		// looks up.
		findView();
		initView();
		// The exercise code becomes a path segment of the statistics URL. The result is handled in
		// onPostExecute on the UI thread.
		new GetStatisticTask().execute(exerciseEntity.getCode());
	}
	
	@Override
	protected void onDestroy() {
		// Stops any playing audio so it does not go on after the screen is gone.
		if (player!=null) {
			player.stop();
		}
		super.onDestroy();
	}
	
	/**加载点击事件和控件*/
	private void findView()
	{
		getBtn_Left().setOnClickListener(this);
		starLayout=(ViewGroup) findViewById(R.id.ll_stars);
		tvStem=(TextView)findViewById(R.id.tv_stem);
		optionListView=(ListView)findViewById(R.id.lv_options);
		layoutAnalyzeCard=(RelativeLayout)findViewById(R.id.rl_answerCard);	
		tvRightAnswer=(TextView)findViewById(R.id.tv_right_answer);
		tvSelectedTitle = (TextView) findViewById(R.id.tv_selectedTitle);
		tvSelectedAnswer=(TextView)findViewById(R.id.tv_selected_answer);
		tvAccuracy = (TextView)findViewById(R.id.tv_accuracy);
		tvAccurTitle=(TextView)findViewById(R.id.tv2);
		tvAnalyze=(TextView)findViewById(R.id.tv_analyze);	
		radioLayout=findViewById(R.id.layout_radio);
		radioLayout.setOnClickListener(this);
		ivRadio=(ImageView)findViewById(R.id.iv_radio);
		tvRadio=(TextView)findViewById(R.id.tv_radio);
		// Sets the first tag, so the first tap in onClick finds RADIO_PLAY instead of a null tag.
		setRadioStatus(RADIO_PLAY);
	}

	/**设置语音解析按钮状态*/
	public void setRadioStatus(int type) {
		switch (type) {
		case RADIO_PLAY:
			tvRadio.setText("专家语音解析");
			radioLayout.setTag(RADIO_PLAY);
			ivRadio.setImageResource(R.drawable.ic_radio_start);
			break;
		case RADIO_PAUSE:
			tvRadio.setText("停止");
			radioLayout.setTag(RADIO_PAUSE);
			ivRadio.setImageResource(R.drawable.ic_radio_pause);
			break;
		default:
			break;
		}
	}

	/**初始化内容*/
	private void initView() {
		//1.设置题干
		new TextViewUtil(this,tvStem,StringUtil.trim(exerciseEntity.getStem())).initData();
		//2.设置选项
		if (!options.isEmpty())
		{
			options.clear();
		}
		// Removes stars left from an earlier call before new ones are added.
		starLayout.removeAllViews();
		Log.i(TAG, "该题的难易度  ===   "+Integer.parseInt(exerciseEntity.getStar()));
		Log.i(TAG, "当前题code  ===   "+exerciseEntity.getCode());
		// A star value of 0 is shown as one star. For example, "3" adds three star images and "0"
		// adds one. A non-numeric value throws NumberFormatException, both here and in the log
		// line above.
		int i= Integer.parseInt(exerciseEntity.getStar())==0?1:Integer.parseInt(exerciseEntity.getStar());
		ImageView[] img = new ImageView[i];
		for (int m = 0; m < img.length; m++) {
    	ImageView imageView = new ImageView(this);
    	imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    	img[m] = imageView;//给数组元素赋值
    	img[m].setImageResource(R.drawable.ic_star);
    	starLayout.addView(img[m]);
		}
		Log.i(TAG, "选项json  =  "+exerciseEntity.getOption());
		try {
			// The option field must be a JSON array of objects with optionKey and optionValue. If
			// parsing fails partway, the options read so far are kept and the rest are skipped.
			JSONArray jsonArray=new JSONArray(StringUtil.trim(exerciseEntity.getOption()));
			for (int k = 0; k < jsonArray.length(); k++) {
				JSONObject jsonObject=(JSONObject) jsonArray.get(k);
				OptionBean optionBeans=new OptionBean();
				optionBeans.setOptionKey(jsonObject.getString("optionKey"));
				optionBeans.setOptionValue(jsonObject.getString("optionValue"));
				options.add(optionBeans);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		optionAdapter=new OptionAdapter(this,options);
		optionListView.setAdapter(optionAdapter);
		ListViewUtility.setListViewHeightBasedOnChildren(optionListView);
		// Passes the chosen option and the correct answer to the adapter once the rows are in
		// place.
		optionAdapter.setRightOption(selectedOption, exerciseEntity.getAnswer());
		//语音解析是否存在
		if (exerciseEntity.getAudio()!=null && !exerciseEntity.getAudio().equals("")) {
			radioLayout.setVisibility(View.VISIBLE);
		}else {
			radioLayout.setVisibility(View.GONE);
		}
		//3.正确答案
		tvRightAnswer.setText(
				(exerciseEntity.getAnswer()));
		//4.已选答案
		if (selectedOption.equals("")) {
			if (activity_type==-2) {
				tvSelectedTitle.setVisibility(View.GONE);
			}else {
				tvSelectedTitle.setText("您未选择");
			}			
			tvSelectedAnswer.setText("");
		}else {
			tvSelectedAnswer.setText(selectedOption);
		}
		//5.解析内容
		Log.i(TAG, "解析内容 = "+ StringUtil.trim(exerciseEntity.getAnalyzeToString()));
		new TextViewUtil(this,tvAnalyze,StringUtil.trim(exerciseEntity.getAnalyzeToString())).initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			finish();
			break;
		case R.id.layout_radio:
			// The tag holds the Integer written by setRadioStatus, and its value decides whether
			// this tap plays or pauses.
			switch (Integer.valueOf(v.getTag().toString())) {
			case RADIO_PLAY:
				// The button switches to stop before playback starts, so a second tap while the
				// audio is loading pauses it.
				setRadioStatus(RADIO_PAUSE);
				//播放语音解析
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							player.playUrl(exerciseEntity.getAudio());
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setRadioStatus(RADIO_PLAY);
									MyToast.showShort(ExerciseInfoActivity.this, "语音播放失败");
								}
							});
						}
					}
				}).start();
				break;
				case RADIO_PAUSE:
					setRadioStatus(RADIO_PLAY);
					player.pause();
					break;
			default:
				break;
			}
			break;
		default:
			break;
		}			
	}
	
	/**获取正确率*/
	class GetStatisticTask extends AsyncTask<String, Void, Boolean> {
		private String response;
		@Override
		protected Boolean doInBackground(String... params) {
			// For example, code 123 gives POST_IP + question/123/doquestion/stat.json.
			String url=Constant.POST_IP+"question/"+params[0]+"/doquestion/stat.json";
			Log.i(TAG, "获取统计数据   =  "+url);
			// Any of the three caught exceptions makes the task return false. onPostExecute then
			// leaves the accuracy views as they are.
			try {
				 response = HttpUtils.get(url);
			} catch (HttpUtils.ApiException e) {
				e.printStackTrace();
				return false;
			}catch (IOException e1) {
				e1.printStackTrace();
				return false;
			} catch (JSONException e2) {
				e2.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
					// A body of "no content", or an empty body, means there are no statistics, so
					// nothing is shown.
					if (!"no content".equals(response) && !"".equals(response)) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								int totalTime=jsonObject.getInt("totalTime");
								int rightTime=jsonObject.getInt("rightTime");
								DecimalFormat df = new DecimalFormat( "0"); 
								// For example, totalTime 8 and rightTime 6 give 0.75. The "0"
								// pattern formats 75.0 as 75, so the text reads
								// 该题：8人解答，6人答对，正确率为75%.
								float rightRatio=(float)rightTime/(float)totalTime;
								String rate=df.format(rightRatio*100);
								// The accuracy views become visible only after a reply has been
								// parsed.
								tvAccurTitle.setVisibility(View.VISIBLE);
								tvAccuracy.setVisibility(View.VISIBLE);
								tvAccuracy.setText("该题："+totalTime+"人解答，"
												  	+rightTime+"人答对，正确率为"+rate+"%");
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}	
			}
			super.onPostExecute(result);
		}
	}

}
