package com.valtetro.goodstudent.primary.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.DialogUtil;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.MyToast;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择册别：当前教材的各册，点击进入测试类型
 */
public class VolumeActivity extends BaseActivity implements View.OnClickListener {
	private List<String> ctbCodes = new ArrayList<String>();
	private List<String> volumeNames = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_volume);
		MyApplication.getInstance().addFightingActvity(this);
		setTitle("选择册别");
		hideBtnRight();
		getBtn_Left().setOnClickListener(this);
		ListView lvVolume = (ListView) findViewById(R.id.lv_volume);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, volumeNames);
		lvVolume.setAdapter(adapter);
		lvVolume.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(VolumeActivity.this, ChooseTestActivity.class);
				intent.putExtra("ctbCode", ctbCodes.get(position));
				startActivity(intent);
			}
		});
		String subjectCode = PreferenceUtils.getPrefString(this, "default_subject_code", "");
		String gradeCode = PreferenceUtils.getPrefString(this, "default_grade_code", "");
		String bookType = Stage_Grade_Service.getInstance().getBookTypeWithConfig(gradeCode, subjectCode);
		new GetVolumeTask().execute(Constant.FIGHT_IP + "test/getVolume?booktype=" + bookType
				+ "&gradeCode=" + gradeCode + "&subjectCode=" + subjectCode);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.base_btn_back) {
			finish();
		}
	}

	/** 获取册别 */
	class GetVolumeTask extends AsyncTask<String, Void, Boolean> {
		private String response;

		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(VolumeActivity.this, "数据加载中...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				response = HttpUtils.get(params[0]);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			DialogUtil.closeProgressDialog();
			try {
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					ctbCodes.add(object.getString("ctbCode"));
					volumeNames.add(object.getString("volumeName"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			adapter.notifyDataSetChanged();
			if (!result) {
				MyToast.showShort(VolumeActivity.this, "网络加载数据失败");
			} else if (volumeNames.isEmpty()) {
				MyToast.showShort(VolumeActivity.this, "暂无可选册别");
			}
		}
	}
}
