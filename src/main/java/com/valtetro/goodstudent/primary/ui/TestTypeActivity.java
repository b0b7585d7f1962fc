/*
 * Lists the units of a textbook through BaseListActivity hooks: setUrl builds the request from the
 * ctbCode extra, HandleResult parses the JSON into mDatas, initText supplies each row's text, and
 * setItemOnClick opens TestPagerTypeActivity for the chosen unit. initText and setItemOnClick
 * index mDatas, so they depend on HandleResult having filled it.
 */
package com.valtetro.goodstudent.primary.ui;

import android.content.Intent;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.bean.UnitEntity;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.JsonUtil;

import java.util.ArrayList;

/**
 * 单元测试列表页-----进入测试
 */
public class TestTypeActivity extends BaseListActivity<UnitEntity> {

	private ArrayList<UnitEntity> mDatas = new ArrayList<UnitEntity>();

	@Override
	public String setUrl() {
		MyApplication.getInstance().addFightingActvity(this);
		setTitle("单元列表");
		String ctbCode = getIntent().getStringExtra("ctbCode");
		String url = Constant.FIGHT_IP+"test/getKnowledgeName?ctbCode="+ctbCode;
		System.out.println(url + "==url");
		return url;
	}

	@Override
	public ArrayList<UnitEntity> HandleResult(String results) {
		mDatas = JsonUtil.fromJsonList(results, UnitEntity.class);
		System.out.println(mDatas.size() + "==size");
		for (int i = 0; i < mDatas.size(); i++) {
			// Null entries are only logged and stay in the list, so initText would throw at that
			// position.
			if (mDatas.get(i) == null) {
				System.out.println(i + "===空");
			}
		}
		return mDatas;
	}

	@Override
	public String initText(int position) {
		return mDatas.get(position).getKnowledge_name();
	}

	@Override
	public void setItemOnClick(int position) {
		Intent intent = new Intent(this, TestPagerTypeActivity.class);
		// The unit's ctb_code is passed as "volume", along with a fixed test type and the unit's
		// booktype code.
		intent.putExtra("volume", mDatas.get(position).getCtb_code());
		intent.putExtra("type", "单元测试");
		intent.putExtra("booktype", mDatas.get(position)
				.getBooktype_code());
		startActivity(intent);
	}
}
