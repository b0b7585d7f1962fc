package com.valtetro.goodstudent.primary.ui;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.JsonUtil;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;

import java.util.List;

/**
 * 选择册别：当前教材的各册（[{"ctbCode","volumeName"}]），点击进入测试类型
 */
public class VolumeActivity extends BaseListActivity<JsonObject> {
	private List<JsonObject> volumes;

	@Override
	public String setUrl() {
		MyApplication.getInstance().addFightingActvity(this);
		setTitle("选择册别");
		hideBtnRight();
		String subjectCode = PreferenceUtils.getPrefString(this, "default_subject_code", "");
		String gradeCode = PreferenceUtils.getPrefString(this, "default_grade_code", "");
		String bookType = Stage_Grade_Service.getInstance().getBookTypeWithConfig(gradeCode, subjectCode);
		return Constant.FIGHT_IP + "test/getVolume?booktype=" + bookType
				+ "&gradeCode=" + gradeCode + "&subjectCode=" + subjectCode;
	}

	@Override
	public List<JsonObject> HandleResult(String json) {
		volumes = JsonUtil.jsonToList(json, JsonObject.class);
		return volumes;
	}

	@Override
	public String initText(int position) {
		return volumes.get(position).get("volumeName").getAsString();
	}

	@Override
	public void setItemOnClick(int position) {
		Intent intent = new Intent(this, ChooseTestActivity.class);
		intent.putExtra("ctbCode", volumes.get(position).get("ctbCode").getAsString());
		startActivity(intent);
	}
}
