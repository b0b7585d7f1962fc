/*
 * Lets the user pick a grade, then a subject, then a textbook edition, keeping the choice in the
 * local config through Stage_Grade_Service and syncing it to the server. initView lists grades; a
 * grade tap swaps the list to that grade's subjects. A subject tap runs BooKTypeTask, whose result
 * opens TextBookListDialog. A choice in the dialog updates or inserts the local config and
 * refreshes the save button. Save writes preferences and chains UploadConfigsTask and then
 * ModifyUserInfo, which closes the screen on success. tem_Grade and tem_subject carry the current
 * selection between these steps.
 */
package com.valtetro.goodstudent.primary.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.adapter.SecletSubjectAdapter;
import com.valtetro.goodstudent.primary.adapter.StageGradeAdapter;
import com.valtetro.goodstudent.primary.bean.BookTypeEntity;
import com.valtetro.goodstudent.primary.bean.ConfigBean;
import com.valtetro.goodstudent.primary.bean.ResponseBean;
import com.valtetro.goodstudent.primary.bean.StageGradeBean;
import com.valtetro.goodstudent.primary.bean.SubjeEntity;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.DialogUtil;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.JsonUtil;
import com.valtetro.goodstudent.primary.util.MyToast;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改教材
 */
public class ModifyBookTypeActivity extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = "ModifyBookTypeActivity";
	private ListView lvContent;
	/**
	 * Grade tapped in the grade list; it stays null until a grade row is tapped, and the save
	 * button, dialog and adapter read it.
	 */
	private StageGradeBean tem_Grade;
	/**
	 * Subject tapped in the subject list; it is set before BooKTypeTask runs, so the dialog and
	 * its adapter see the matching subject.
	 */
	private SubjeEntity tem_subject;
	/**
	 * Held here so the dialog's own item listener can dismiss it.
	 */
	private TextBookListDialog bookTypeDialog;
	private Button btnRight;
	private SecletSubjectAdapter subjectAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_modify_booktype);
		MyApplication.getInstance().addActvity(this);
		initView();
	}

	/**
	 * Runs on every resume, so the save button reflects config changes made while the screen was
	 * away.
	 */
	@Override
	protected void onResume() {
		initBtnRight();
		super.onResume();
	}

	/**
	 * The save button shows only when both a grade and a subject are chosen and the local config
	 * already holds a textbook for that pair; otherwise it is hidden.
	 */
	private void initBtnRight() {
		if (tem_Grade == null || tem_subject == null) {
			btnRight.setVisibility(View.GONE);
		} else {
			boolean hasConfig = Stage_Grade_Service.getInstance()
					.bookTypeHasSelected(tem_Grade.getGradeCode(),
							tem_subject.getCode());
			if (hasConfig) {
				btnRight.setVisibility(View.VISIBLE);
				btnRight.setText("保存");
				btnRight.setOnClickListener(ModifyBookTypeActivity.this);
			} else {
				btnRight.setVisibility(View.GONE);
			}
		}

	}

	private void initView() {
		setTitle("修改学年");
		getBtn_Left().setOnClickListener(this);
		btnRight = getBtn_Right();
		lvContent = (ListView) findViewById(R.id.lv_content);
		final List<StageGradeBean> data = Stage_Grade_Service.getInstance()
				.getGradeWithStage(0);
		StageGradeAdapter gradeAdapter = new StageGradeAdapter(this, data);
		lvContent.setAdapter(gradeAdapter);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final StageGradeBean stageGrade = data.get(position);
				// Only rows whose isGrade() is true react to taps; other rows in data are ignored.
				if (stageGrade.isGrade()) {
					tem_Grade = stageGrade;
					final List<SubjeEntity> subjectEntities = Stage_Grade_Service
							.getInstance().getAllSubject(
									tem_Grade.getGradeCode());
					// Replaces both the adapter and the item listener, so from here on taps on the
					// list are read as subject picks with tem_Grade fixed.
					subjectAdapter = new SecletSubjectAdapter(
							ModifyBookTypeActivity.this, subjectEntities,
							tem_Grade.getGradeCode());
					lvContent.setAdapter(subjectAdapter);
					lvContent
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// Grade and subject codes form the request body; the URL and
									// the body travel to the task as its two parameters.
									tem_subject = subjectEntities.get(position);
									String jsonString = null;
									try {
										JSONObject valuePairs = new JSONObject();
										valuePairs.put("grade",
												tem_Grade.getGradeCode());
										valuePairs.put("subject",
												tem_subject.getCode());
										jsonString = valuePairs.toString();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									new BooKTypeTask()
											.execute(new String[] {
													Constant.POST_IP
															+ "booktype/get/by/subject/grade",
													jsonString });
								}
							});
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:
			ModifyBookTypeActivity.this.finish();
			break;
		// Only reachable once initBtnRight has shown the button, which requires tem_Grade and
		// tem_subject to be set.
		case R.id.base_btn_right:
			// 更新用户选择的学年，学科
			PreferenceUtils.setPrefString(ModifyBookTypeActivity.this,
					"default_grade_code", tem_Grade.getGradeCode());
			PreferenceUtils.setPrefString(ModifyBookTypeActivity.this,
					"default_subject_code", tem_subject.getCode());
			// 更新用户的配置
			Stage_Grade_Service.getInstance().upDateUserConfig_SaveFlag(
					String.valueOf(1),
					tem_Grade.getGradeCode());
			// mergeConfig(null) supplies the full config list to upload as JSON; when it returns
			// null, no upload or user update happens and the screen stays open.
			List<ConfigBean> allConfig = Stage_Grade_Service.getInstance()
					.mergeConfig(null);
			if (allConfig != null) {
				Gson gson = new Gson();
				String configJson = gson.toJson(allConfig);
				System.out.println("配置信息  json   ===" + configJson);
				new UploadConfigsTask().execute(new String[] { configJson });
			}

			break;
		}
	}

	/**
	 * Final step of saving: PUTs the body with the grade code and user code. Only a reply
	 * containing "success" copies the saved grade into Constant.userInfo and closes the screen.
	 */
	private class ModifyUserInfo extends AsyncTask<String, Void, Boolean> {
		String response;

		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(ModifyBookTypeActivity.this,
					"提交中... ");
		}

		@Override
		protected Boolean doInBackground(String... param) {
			String url = Constant.POST_IP + "userinfo/complete/update";
			try {
				// response stays null if doPut throws; onPostExecute reads it only when result is
				// true.
				response = HttpUtils.doPut(url, param[0]);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			DialogUtil.closeProgressDialog();
			setProgressBarIndeterminateVisibility(false);
			if (result) {
				if (response.contains("success")) {
					MyToast.show(ModifyBookTypeActivity.this, "提交成功！", Toast.LENGTH_SHORT);
					Constant.userInfo.gradeCode = PreferenceUtils
							.getPrefString(ModifyBookTypeActivity.this,
									"default_grade_code", "");
					finish();
				} else {
					MyToast.show(ModifyBookTypeActivity.this, "提交失败！", Toast.LENGTH_SHORT);
				}
			} else {
				MyToast.show(ModifyBookTypeActivity.this, "提交失败！", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * First step of saving: posts the merged config list. A failed request returns false and leads
	 * to the sync-failure toast.
	 */
	class UploadConfigsTask extends AsyncTask<String, Void, Boolean> {
		ResponseBean response;

		@Override
		protected Boolean doInBackground(String... params) {
			Log.i(TAG, "上传同步后的教材信息");
			try {
				String res = HttpUtils.doPost(Constant.POST_IP
						+ "my/initinfo/muti/create.json", params[0]);
				response = JsonUtil.getEntityFromJson(res, ResponseBean.class);

			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// ModifyUserInfo starts only when the server accepted the upload.
			if (result && response != null && String.valueOf(response.getCode()).contains("success")) {
				// The body reads the grade code back from preferences, which onClick wrote just
				// before the upload, and adds the logged-in user's code.
				String jsonStr = null;
				try {
					JSONObject valuePairs = new JSONObject();
					valuePairs.put("gradeCode", PreferenceUtils
							.getPrefString(ModifyBookTypeActivity.this,
									"default_grade_code", ""));
					valuePairs.put("code", Constant.userLogin.getUserInfo()
							.getCode());
					jsonStr = valuePairs.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new ModifyUserInfo().execute(new String[] { jsonStr });
			} else {
				MyToast.showShort(ModifyBookTypeActivity.this, "同步教材信息失败...");
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Lists the textbook editions for the current grade and subject. A tap stores the chosen
	 * edition's code and name in the local config, updating the entry for that pair if one exists
	 * or inserting a new one with flag 0. It then refreshes the subject list and the save button.
	 */
	class TextBookListDialog extends Dialog {
		private Context context;
		private String title;
		private List<BookTypeEntity> mlist;

		public TextBookListDialog(Context context, String title,
				List<BookTypeEntity> list) {
			super(context, R.style.Translucent_NoTitle);
			this.context = context;
			this.title = title;
			mlist = list;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setContentView(R.layout.dialog_list_textbook);
			ListView myListView = (ListView) findViewById(R.id.lv_dialog);
			TextView tvTitle = (TextView) findViewById(R.id.dialog_title);
			tvTitle.setText(title);
			TextBookListDialogAdapter adapter = new TextBookListDialogAdapter(
					ModifyBookTypeActivity.this, mlist);
			myListView.setAdapter(adapter);
			myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 更新用户的教材配置
					if (Stage_Grade_Service.getInstance()
							.bookTypeHasSelected(tem_Grade.getGradeCode(),
									tem_subject.getCode())) {
						Stage_Grade_Service.getInstance()
								.upDateUserConfig_BookType(
										tem_Grade.getGradeCode(),
										tem_subject.getCode(),
										mlist.get(position).getCode(),
										mlist.get(position).getBookType());
					} else {
						Stage_Grade_Service.getInstance()
								.insertUserConfig(tem_Grade.getGradeCode(),
										tem_subject.getCode(),
										mlist.get(position).getCode(),
										mlist.get(position).getBookType(),
										0);
					}
					// Dismissed through the activity field, which BooKTypeTask set to this dialog.
					bookTypeDialog.dismiss();
					subjectAdapter.notifyDataSetChanged();
					initBtnRight();
				}
			});
		}
	}

	/**
	 * Marks a row as chosen when its code equals the edition code stored in the config for
	 * tem_Grade and tem_subject.
	 */
	public class TextBookListDialogAdapter extends BaseAdapter {

		Context context;
		List<BookTypeEntity> list;
		private LayoutInflater inflater;

		public TextBookListDialogAdapter(Context context,
				List<BookTypeEntity> bookTypes) {
			this.context = context;
			this.list = bookTypes;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public String getItem(int position) {
			return list.get(position).getBookType();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Inflates views only for new rows; the Holder kept in the tag spares repeated
			// findViewById calls when a row is recycled.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater
						.inflate(R.layout.item_textbook, null);
				holder.tvTextBookName = (TextView) convertView
						.findViewById(R.id.tv_bookName);
				holder.ivRadio = (ImageView) convertView
						.findViewById(R.id.iv_radio);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (position == 1) {
				holder.ivRadio.setImageResource(R.drawable.radio_p);
			}
			holder.tvTextBookName.setText(list.get(position).getBookType());
			boolean isSelected = Stage_Grade_Service
					.getInstance()
					.getBookTypeWithConfig(tem_Grade.getGradeCode(),
							tem_subject.getCode())
					.equals(list.get(position).getCode()) ? true : false;
			// Both branches set the image, so a recycled row never keeps the previous row's radio
			// state.
			if (isSelected) {
				holder.ivRadio.setImageResource(R.drawable.radio_p);
			} else {
				holder.ivRadio.setImageResource(R.drawable.radio_n);
			}
			return convertView;
		}

		protected class Holder {
			ImageView ivRadio;
			TextView tvTextBookName;
		}

	}

	/**
	 * Posts the grade and subject to the given URL and opens the edition dialog from the list it
	 * returns.
	 */
	class BooKTypeTask extends AsyncTask<String, Void, Boolean> {
		private String jsonBookType = "";

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String url = params[0];
			String json = params[1];
			try {
				jsonBookType = HttpUtils.doPost(url, json);
				System.out.println("教材版本 == " + jsonBookType);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// jsonBookType starts empty and is only set by a successful request, so a failed
			// request shows nothing; result itself is not checked.
			if (!"".equals(jsonBookType)) {
				List<BookTypeEntity> bookTypeEntities = JsonUtil.jsonToList(
						jsonBookType, BookTypeEntity.class);
				// An empty list shows a toast instead of an empty dialog.
				if (bookTypeEntities.size() > 0) {
					bookTypeDialog = new TextBookListDialog(
							ModifyBookTypeActivity.this, "选择教材",
							bookTypeEntities);
					bookTypeDialog.show();
				} else {
					MyToast.show(ModifyBookTypeActivity.this, "暂无可选教材", Toast.LENGTH_SHORT);
				}
			}
		}
	}
}
