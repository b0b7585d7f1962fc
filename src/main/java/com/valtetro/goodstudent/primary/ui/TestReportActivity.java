/*
 * Shows a student's post-test report: an AsyncTask posts to a report endpoint, parses the JSON
 * into a TestReportBean, and on the UI thread turns it into a label row, a horizontal bar chart
 * and an error list. initView starts TestReportTask. Its onPostExecute adds one label per mastery
 * entry to rl_kg and collects the values in reverse order. initData then passes those values to
 * getHzBarChart and showBarChart and binds the error-frequency map to TestReportAdapter. When the
 * error map is missing or every count in it is zero, a full-marks message replaces the error-list
 * header.
 */
package com.valtetro.goodstudent.primary.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.adapter.TestReportAdapter;
import com.valtetro.goodstudent.primary.bean.ErrorFrequencyBean;
import com.valtetro.goodstudent.primary.bean.TestReportBean;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 学生考试后的测试报告
 * 
 */
public class TestReportActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout ll_right;
	private RelativeLayout rl_name;
	private LinearLayout rl_kg;
	private ScrollView scroll_view;
	private LinearLayout ll_test_report;
	private String key;
	private ListView lv_test_report;
	private Integer value;
	/**
	 * One BarEntry per mastery value, appended by getHzBarChart and never cleared, so a second
	 * build would add duplicate bars.
	 */
	private ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
	/**
	 * 0 means no saved report id was passed in; TestReportTask then requests the report by user
	 * and test code instead.
	 */
	private int reportId;
	private String userUniqueId;
	private String testCode;
	private BarData hzBarData;
	/**
	 * One blank label per bar, because BarData expects an x label for every entry index.
	 */
	private ArrayList<String> xVals = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_test_report);
		MyApplication.getInstance().addActvity(this);

		initView();
	}

	/** 布局初始化 */
	private void initView() {
		setTitle("测试报告");
		hideBtnRight();
		getBtn_Left().setOnClickListener(this);
		userUniqueId = Constant.userInfo.code;
		testCode = getIntent().getStringExtra("testCode");
		reportId = getIntent().getIntExtra("reportId", 0);
		scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		ll_test_report = (LinearLayout) findViewById(R.id.ll_test_report);
		lv_test_report = (ListView) findViewById(R.id.lv_test_report);
		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		mHzChart = (HorizontalBarChart) findViewById(R.id.chart1);
		rl_kg = (LinearLayout) findViewById(R.id.rl_kg);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		// "aaa" becomes params[0], which doPost sends as the request body.
		new TestReportTask().execute("aaa");
	}

	private void initData(ArrayList<Integer> list,
			Map<String, Integer> errorFrequency) {
		ll_test_report.setBackgroundColor(Color.parseColor("#FFFFFF"));
		// The returned data is already set on mHzChart inside getHzBarChart; showBarChart only
		// styles the chart and starts its animation.
		hzBarData = getHzBarChart(list, 100);
		showBarChart(mHzChart, hzBarData);

		ErrorFrequencyBean errorFrequencyBean;
		// Stays empty when errorFrequency is null, so the adapter then shows no rows.
		ArrayList<ErrorFrequencyBean> ErrorList = new ArrayList<ErrorFrequencyBean>();
		if (errorFrequency != null) {
			Iterator<Map.Entry<String, Integer>> iterator = errorFrequency
					.entrySet().iterator();
			ArrayList<Integer> errorValues = new ArrayList<Integer>();
			while (iterator.hasNext()) {
				Map.Entry<String, Integer> entry = iterator.next();
				String errorKey = entry.getKey();
				Integer errorValue = entry.getValue();
				errorFrequencyBean = new ErrorFrequencyBean();
				errorFrequencyBean.setKey(errorKey);
				errorFrequencyBean.setValue(errorValue);
				ErrorList.add(errorFrequencyBean);
				errorValues.add(errorValue);
			}
			// right stays true only if every count is 0, and also when the map is empty; e.g.
			// {A=0, B=0} shows the full-marks banner, while {A=0, B=2} keeps the normal list.
			boolean right = true;
			for (int i = 0; i < errorValues.size(); i++) {
				// The Integer is unboxed for the comparison, so a null count in the map throws
				// NullPointerException.
				if (errorValues.get(i) != 0) {
					right = false;
				}
			}
			if (right) {
				// Full-marks case: the error-list header is hidden and a message with an icon is
				// added to ll_right instead.
				rl_name.setVisibility(View.GONE);
				TextView textView = new TextView(this);
				textView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
				textView.setText("恭喜你，本次测试得了满分！继续加油吧！");
				textView.setTextSize(18.0f);
				Drawable drawable = getResources().getDrawable(
						R.drawable.primary_school);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				textView.setCompoundDrawables(drawable, null, null, null);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setPadding(20, 20, 20, 20);
				textView.setTextColor(Color.parseColor("#999999"));
				ll_right.setGravity(Gravity.CENTER);
				ll_right.addView(textView);
			}
		} else {
			// A null error map is treated as full marks; this view differs from the branch above
			// only in using CENTER instead of CENTER_VERTICAL gravity.
			rl_name.setVisibility(View.GONE);
			TextView textView = new TextView(this);
			textView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			textView.setText("恭喜你，本次测试得了满分！继续加油吧！");
			Drawable drawable = getResources().getDrawable(
					R.drawable.primary_school);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			textView.setCompoundDrawables(drawable, null, null, null);
			textView.setTextSize(18.0f);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(20, 20, 20, 20);
			textView.setTextColor(Color.parseColor("#999999"));
			ll_right.setGravity(Gravity.CENTER);
			ll_right.addView(textView);
		}

		TestReportAdapter testReportAdapter = new TestReportAdapter(this,
				ErrorList);
		lv_test_report.setAdapter(testReportAdapter);
		scroll_view.smoothScrollTo(0, 20);
	}

	private HorizontalBarChart mHzChart;
	/**
	 * setColors cycles through these four colours by entry index, so bar i gets colour i % 4.
	 */
	public static final int[] MATERIAL_COLORS = { rgb("#2ecc71"),
			rgb("#f1c40f"), rgb("#e74c3c"), rgb("#3498db") };

	// 掌握程度
	private BarData getHzBarChart(ArrayList<Integer> list, float range) {
		// Bar i takes list.get(i) as its length; its x label is blank.
		for (int i = 0; i < list.size(); i++) {
			xVals.add("");
			yVals1.add(new BarEntry(list.get(i), i, ""));
		}

		BarDataSet barDataSet = new BarDataSet(yVals1, "");

		barDataSet.setBarSpacePercent(30f);
		barDataSet.setValueFormatter(new ValueFormatter() {

			@Override
			public String getFormattedValue(float value, Entry entry,
					int dataSetIndex, ViewPortHandler viewPortHandler) {
				String string = "";
				// A 0 value gets no label, so empty bars show no text; other values are truncated,
				// e.g. 87.6 shows as "87%".
				if (value != 0) {
					int values = (int) value;
					string = values +"%";
				}
				return string;
			}
		});
		barDataSet.setColors(MATERIAL_COLORS);

		ArrayList<BarDataSet> barDataSets = new ArrayList<BarDataSet>();
		barDataSets.add(barDataSet);

		// One data set with blank x labels; setting it on mHzChart here is what puts the bars on
		// screen.
		BarData data = new BarData(xVals, barDataSets);
		mHzChart.setData(data);

		return data;
	}

	private void showBarChart(HorizontalBarChart mHzChart, BarData barData) {
		mHzChart.setDrawBarShadow(false);
		mHzChart.setDrawValueAboveBar(true);
		mHzChart.setDescription("");
		// Value labels are drawn only while the entry count stays under this limit.
		mHzChart.setMaxVisibleValueCount(60);
		mHzChart.setPinchZoom(false);

		// Touch, scaling and dragging are all off, so the chart is a static display.
		mHzChart.setTouchEnabled(false);
		mHzChart.setScaleEnabled(false);
		mHzChart.setDragEnabled(false);
		mHzChart.setDrawGridBackground(false);
		/**
		 * X轴
		 */
		XAxis xAxis = mHzChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawAxisLine(true);
		xAxis.setDrawGridLines(false);
		xAxis.setAxisLineColor(rgb("#00bcd4"));
		xAxis.setAxisLineWidth(5f);
		xAxis.setDrawLimitLinesBehindData(true);

		// The axis is disabled after being styled, so none of the settings above are drawn.
		xAxis.setEnabled(false);

		/**
		 * Y轴
		 */
		YAxis leftAxis = mHzChart.getAxisLeft();
		leftAxis.setDrawAxisLine(false);
		leftAxis.setDrawGridLines(false);
		// A fixed 0–100 range makes bar length read directly as a percentage.
		leftAxis.setAxisMinValue(0f);
		leftAxis.setAxisMaxValue(100f);

		leftAxis.setEnabled(false);
		YAxis rightAxis = mHzChart.getAxisRight();

		rightAxis.setDrawAxisLine(true);
		rightAxis.setAxisLineWidth(3f);
		rightAxis.setAxisLineColor(rgb("#00bcd4"));
		rightAxis.setDrawGridLines(false);
		rightAxis.setAxisMinValue(0f);
		rightAxis.setAxisMaxValue(100f);
		
		rightAxis.setEnabled(false);

		// 动画效果
		mHzChart.animateY(2500);

		Legend mLegend = mHzChart.getLegend();
		mLegend.setEnabled(false);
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

	public static int rgb(String hex) {
		// Strips '#', parses the rest as hex and keeps the low 24 bits; e.g. "#2ecc71" gives r=46,
		// g=204, b=113. Any alpha digits in a longer string are dropped.
		int color = (int) Long.parseLong(hex.replace("#", ""), 16);
		int r = (color >> 16) & 0xFF;
		int g = (color >> 8) & 0xFF;
		int b = (color >> 0) & 0xFF;
		return Color.rgb(r, g, b);
	}

	/**
	 * Loads the report off the UI thread; onPostExecute builds all the views from the parsed bean.
	 */
	class TestReportTask extends AsyncTask<String, Void, Boolean> {
		private String url;
		private TestReportBean testReportBean;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// A reportId of 0 selects the pay endpoint keyed by userUniqueId and testCode; any
				// other id fetches that stored report.
				if (reportId == 0) {
					url = Constant.FIGHT_IP + "report/pay?userUniqueId="
							+ userUniqueId + "&testCode=" + testCode;
				} else {
					url = Constant.FIGHT_IP + "report/getReport?reportId="
							+ reportId;
				}
				System.out.println(url + "=================url");
				// An IOException from the request is caught below, and the task then returns
				// false.
				String testReportJson = HttpUtils.doPost(url, params[0]);
				testReportBean = JsonUtil.getEntityFromJson(testReportJson,
						TestReportBean.class);
				System.out.println(testReportJson + "=================testReportJson");
				System.out.println(testReportBean + "=================testReportBean");
				// Returns true only for a report that holds its mastery map.
				return testReportBean != null && testReportBean.getGraspRate() != null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// False means the request failed or the bean lacks a mastery map; the screen is then
			// left unfilled.
			if (result) {
				Map<String, Integer> graspRate = testReportBean.getGraspRate();
				Map<String, Integer> errorFrequency = testReportBean
						.getErrorFrequency();
				
				Set<Map.Entry<String,Integer>> entrySet = graspRate.entrySet();
				Iterator<Map.Entry<String, Integer>> iterator = entrySet.iterator();
			
				ArrayList<Integer> list = new ArrayList<Integer>();
				while (iterator.hasNext()) {
					Map.Entry<String, Integer> entry = iterator.next();
					// These fields are overwritten on each pass and keep only the last entry.
					key = entry.getKey();
					value = entry.getValue();
					TextView textView = new TextView(TestReportActivity.this);
					textView.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
					textView.setTextSize(10f);
					textView.setSingleLine();
					// Left padding shifts each label to sit over its bar's area.
					textView.setPadding(84, 0, 0, 22);
					textView.setText(key);
					textView.setGravity(Gravity.CENTER);
					rl_kg.addView(textView);
					// Inserting at the front reverses the map order: labels are added left to
					// right, but the first entry becomes the last bar; e.g. {A=80, B=60} gives
					// [60, 80].
					list.add(0, value);
				}

				// Must run after the loop so the chart receives the complete value list.
				initData(list, errorFrequency);
			}
			super.onPostExecute(result);
		}

	}
}
