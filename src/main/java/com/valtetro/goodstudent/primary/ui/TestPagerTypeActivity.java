/*
 * Lists test papers one page at a time through BaseListActivity, and opens the chosen paper in
 * SelfTestActivity. setUrl runs first: it reads the grade and subject from preferences and the
 * type, volume and booktype from the intent, and builds the request for page 0. getUrl reuses
 * those fields for each following page. HandleResult parses every page into TestPagerEntity and
 * appends its papers to paperDatas, which the row text and click handlers index into.
 */
package com.valtetro.goodstudent.primary.ui;

import android.content.Intent;
import android.util.Log;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.bean.TestPagerEntity;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.JsonUtil;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;

import java.util.ArrayList;

/**
 * 试卷列表
 * 
 * 
 */
public class TestPagerTypeActivity extends BaseListActivity<PaperDatas> {

	private static final String TAG = "TestPagerTypeActivity";

	private ArrayList<PaperDatas> paperDatas = new ArrayList<PaperDatas>();

	private String type;

	/**
	 * The page number sent as cp: 0 in the first request from setUrl, then incremented before each
	 * getUrl call, so later requests ask for pages 1, 2, 3 and so on.
	 */
	private int cpCount = 0;

	private String gradeCode;
	private String volume = "";
	private String subjectCode;
	private String booktype;

	@Override
	public String setUrl() {
		MyApplication.getInstance().addFightingActvity(this);

		setTitle("试卷列表");
		gradeCode = PreferenceUtils.getPrefString(this,
				"default_grade_code", "");
		subjectCode = PreferenceUtils.getPrefString(this,
                "default_subject_code", "");
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		volume = intent.getStringExtra("volume");
		
		booktype = intent.getStringExtra("booktype");
		
		String urlString = Constant.FIGHT_IP + "test/getTestList?cp="
				+ cpCount + "&type=" + type + "&gradeCode=" + gradeCode+ "&pageSize=10&volume="+ volume+ "&booktype="+ booktype+"&subjectCode="+subjectCode
				;
		
		Log.i(TAG, "url == " + urlString);
		return urlString;
	}

	@Override
	public ArrayList<PaperDatas> HandleResult(String results) {
		System.out.println(results + " ===   results");
		TestPagerEntity testPagerEntity = JsonUtil.getEntityFromJson(results,
				TestPagerEntity.class);
		// Each page is added after the earlier ones, so initText and setItemOnClick index into the
		// whole list.
		paperDatas.addAll(testPagerEntity.getPaperDatas());

		return testPagerEntity.getPaperDatas();
	}

	@Override
	public String initText(int position) {
		return paperDatas.get(position).getPaperName();
	}

	@Override
	public void setItemOnClick(int position) {
		Intent intent = new Intent(getApplicationContext(), SelfTestActivity.class);
		
		intent.putExtra("testCode", paperDatas.get(position).getId());
		startActivity(intent);
	}


	@Override
	protected String getUrl() {
		cpCount++;
		return Constant.FIGHT_IP + "test/getTestList?cp="
				+ cpCount + "&type=" + type + "&gradeCode=" + gradeCode
				+ "&pageSize=10&volume=" + volume + "&booktype=" + booktype+"&subjectCode="+subjectCode;
	};
}
