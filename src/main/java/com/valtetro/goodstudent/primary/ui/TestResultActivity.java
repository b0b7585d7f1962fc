/*
 * Shows the result of a self-assessment test from intent extras: the score, a progress ring,
 * question and error counts, a national rank with its number coloured, and a grid of numbered
 * answer markers. onCreate calls initView, which reads the extras and builds the rank span and
 * grid adapter, and then initData, which writes them into the views, so initView must run first. A
 * full score adds a dismissible overlay. Tapping the report row starts GetPriceTask, whose result
 * sets price and opens a purchase dialog leading to PayReportActivity. The back button asks for
 * confirmation before finishing.
 */
package com.valtetro.goodstudent.primary.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.PriceBean;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.JsonUtil;
import com.valtetro.goodstudent.primary.util.MyToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 测试结果页面
 */
@SuppressWarnings("deprecation")
public class TestResultActivity extends BaseActivity implements View.OnClickListener {

	private ScrollView sl_result;
	private RoundProgressBar ud_progress;
	private TextView tv_hand_score;
	private TextView tv_hand_wrong;
	private TextView tv_hand_common;
	private TextView tv_hand_totalScore;
	private TextView tv_number;
	private RelativeLayout rl_test_result;
	private LinearLayout ll_tsreport;
	private NoScrollGridView gv_hand_analy;
	private String examName;
	/**
	 * The float total score truncated to an int; it is compared with userScore for the full-marks
	 * overlay.
	 */
	private int intTotalScore;
	/**
	 * One character per question; "0" marks a wrong answer in the grid.
	 */
	private String userAnswers;
	private int userScore;
	private String testCode;
	private int totalQuestion;
	private int falseCount;
	private SpannableString spannableString;
	private int rankingNumber;
	private GridViewAdapter adapter;
	private FrameLayout frameLayout;
	private String price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_test_result);
		MyApplication.getInstance().addActvity(this);
		MyApplication.getInstance().addFightingActvity(this);
		initView();
		initData();
	}

	/**
	 * 布局初始化
	 */
	private void initView() {
		setTitle("自我战斗力测试");

		examName = getIntent().getStringExtra("examName");
		float totalScore = getIntent().getFloatExtra("totalScore", 0);
		intTotalScore = (int) totalScore;
		testCode = getIntent().getStringExtra("testCode");
		userAnswers = getIntent().getStringExtra("userAnswers");
		userScore = getIntent().getIntExtra("userScore", 0);
		totalQuestion = getIntent().getIntExtra("totalQuestion", 0);
		falseCount = getIntent().getIntExtra("falseCount", 0);
		rankingNumber = getIntent().getIntExtra("rankingNumber", 0);

		// Requires the userAnswers extra: getStringExtra returns null when it is absent, and
		// toCharArray then throws.
		char[] charArray = userAnswers.toCharArray();
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < charArray.length; i++) {
			list.add(charArray[i] + "");
		}

		getBtn_Left().setOnClickListener(this);

		sl_result = (ScrollView) findViewById(R.id.sl_result);
		rl_test_result = (RelativeLayout) findViewById(R.id.rl_test_result);

		ll_tsreport = (LinearLayout) findViewById(R.id.ll_tsreport);
		ll_tsreport.setOnClickListener(this);

		ud_progress = (RoundProgressBar) findViewById(R.id.ud_progress);
		gv_hand_analy = (NoScrollGridView) findViewById(R.id.gv_hand_analy);

		tv_hand_score = (TextView) findViewById(R.id.tv_hand_score);
		tv_hand_wrong = (TextView) findViewById(R.id.tv_hand_wrong);
		tv_hand_common = (TextView) findViewById(R.id.tv_hand_common);
		tv_hand_totalScore = (TextView) findViewById(R.id.tv_hand_totalScore);
		tv_number = (TextView) findViewById(R.id.tv_number);

		// 如果有满分整个界面加载遮罩
		if (userScore == intTotalScore) {
			// Full score, e.g. userScore 100 against a total of 100.0, covers the whole result
			// layout with a centred image.
			frameLayout = new FrameLayout(this);
			frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			Drawable drawable = getResources().getDrawable(R.drawable.all_right);
			// 在这里传入遮罩资源，这样就添加了一个遮罩层了
			frameLayout.setForeground(drawable);
			frameLayout.setForegroundGravity(Gravity.CENTER);

			// Alpha 0x88 makes the grey layer semi-transparent, so the results show dimly beneath
			// it.
			frameLayout.setBackgroundColor(Color.parseColor("#88323232"));
			frameLayout.setPadding(15, 0, 15, 0);
			rl_test_result.addView(frameLayout);
			frameLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping anywhere on the overlay removes it and reveals the results.
					rl_test_result.removeView(frameLayout);
				}
			});
		}

		String stringRankingNumber = String.valueOf(rankingNumber);
		// "目前全国排名第" is 7 characters, so the number occupies [7, 7+digits); e.g. rank 123 colours
		// characters 7–9 and leaves "位" in the default colour.
		int result = 7 + stringRankingNumber.length();
		spannableString = new SpannableString("目前全国排名第" + rankingNumber + "位");
		spannableString.setSpan(new ForegroundColorSpan(Color
				.parseColor("#00BCD4")), 7, result, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// Grid items are the answer characters, one cell per question.
		adapter = new GridViewAdapter(list);
		gv_hand_analy.setAdapter(adapter);
		sl_result.smoothScrollTo(0, 20);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		rl_test_result.setBackgroundColor(Color.parseColor("#FFFFFF"));

		tv_hand_score.setText(userScore + "");
		ud_progress.setProgress(userScore);
		tv_hand_common.setText(totalQuestion + "道");
		tv_hand_wrong.setText(falseCount + "道");
		tv_hand_totalScore.setText("总分:" + intTotalScore + "分");
		tv_number.setText(spannableString);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			retreatDialog();
			break;
		case R.id.ll_tsreport:
			// Fetches the price first; the purchase dialog opens only after the price arrives.
			new GetPriceTask().execute("1");
			break;

		default:
			break;
		}
	}

	/**
	 * Relies on price having been set by GetPriceTask before this is called.
	 */
	public void playShowDialog() {
		MyDiolag.Builder builder = new MyDiolag.Builder(this);
		builder.setMessage(price + "元打赏即可查看分析报告，点击确定前去支付。");
		builder.setTitle("确定购买？");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(TestResultActivity.this,
								PayReportActivity.class);
						// PayReportActivity receives the test code, exam name and price shown in
						// the dialog.
						intent.putExtra("testCode", testCode);
						intent.putExtra("examName", examName);
						intent.putExtra("price", price);
						startActivity(intent);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// 定义一个回调Dialog 给出提示OK、和Cancel
	public void retreatDialog() {
		MyDiolag.Builder builder = new MyDiolag.Builder(this);
		builder.setMessage("确认放弃领取测试报告？");
		builder.setTitle("确定？");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirming leaves the result screen without opening the report.
						finish();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Numbers each cell position+1 and colours it by whether that answer character is "0".
	 */
	class GridViewAdapter extends BaseAdapter {

		List<String> list;

		public GridViewAdapter(List<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a cell only when there is no recycled view; otherwise it reuses the holder
			// stored in the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(TestResultActivity.this)
						.inflate(R.layout.item_options, parent, false);

				holder.tv_options = (TextView) convertView
						.findViewById(R.id.textView_options);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_options.setText((position + 1) + "");
			// Only "0" counts as wrong; any other character shows the correct icon.
			if ("0".equals(list.get(position))) {
				holder.tv_options
						.setBackgroundResource(R.drawable.ic_result_red);
			} else {
				holder.tv_options
						.setBackgroundResource(R.drawable.ic_result_right);
			}
			return convertView;
		}

		class ViewHolder {
			private TextView tv_options;
		}
	}

	class GetPriceTask extends AsyncTask<String, Void, Boolean> {

		private PriceBean priceBean;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String url = Constant.FIGHT_IP
						+ "report/getReportPrice?type=XIAO_XUE";
				// An IOException here skips the return true, and onPostExecute then shows an error
				// toast.
				String priceJson = HttpUtils.doPost(url, params[0]);
				priceBean = JsonUtil.getEntityFromJson(priceJson,
						PriceBean.class);
				System.out.println(priceJson + "=====priceJson");
				System.out.println(priceBean + "=====priceBean");
				return true;
			} catch (IOException e) {
				// 提示在主线程中显示
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// The price is kept in a field so that playShowDialog and the payment intent can
				// read it.
				price = priceBean.getPrice();
				System.out.println(price + "============price");
				playShowDialog();
			} else {
				MyToast.show(TestResultActivity.this, "数据获取错误",
						Toast.LENGTH_SHORT);
			}
		}
	}
}
