/*
 * Lets the user choose a textbook edition for each subject of the grade stored under the
 * "default_grade_code" preference. Subjects come from the local Stage_Grade_Service store; tapping
 * one records it in tem_subject and posts grade and subject to the server through BooKTypeTask,
 * which stores the returned book types locally and opens TextBookListDialog. Picking an edition
 * there updates or inserts the user config row for that grade and subject and refreshes the
 * subject list. The save button requires at least one configured subject, sets the save flag and
 * closes the screen, while onDestroy calls deleteConfig_Tem for the grade on every exit.
 * tem_subject is shared state that the dialog and its adapter read, so it must be set before the
 * dialog is shown.
 */
package com.valtetro.goodstudent.primary.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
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

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.adapter.SecletSubjectAdapter;
import com.valtetro.goodstudent.primary.bean.BookTypeEntity;
import com.valtetro.goodstudent.primary.bean.SubjeEntity;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.JsonUtil;
import com.valtetro.goodstudent.primary.util.MyToast;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectTextbooksActivity extends BaseActivity implements
		View.OnClickListener {

	private SecletSubjectAdapter subjectAdapter;
	private List<SubjeEntity> subjectEntities;
	/**
	 * Kept in a field so the dialog's own item click can dismiss it.
	 */
	private TextBookListDialog bookTypeDialog;

	/**
	 * Subject last tapped in the list; it is set before BooKTypeTask runs so the dialog and its
	 * adapter can use its code.
	 */
	private SubjeEntity tem_subject;
	private Button btnRight;

	/**
	 * Grade code from preferences, "" if none is stored; it keys every Stage_Grade_Service call on
	 * this screen.
	 */
	private String user_grade;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_select_textbooks);
		getBtn_Left().setOnClickListener(this);
		btnRight = getBtn_Right();
		btnRight.setText("保存");
		btnRight.setOnClickListener(this);
		setTitle("选择教材版本");

		ListView lvSubject = (ListView) findViewById(R.id.lv_textBooks);
		user_grade = PreferenceUtils.getPrefString(this,
				"default_grade_code", "");
		// The list position of each subject equals its ListView position, which onItemClick uses
		// to look it up.
		subjectEntities = Stage_Grade_Service.getInstance().getAllSubject(
				user_grade);

		subjectAdapter = new SecletSubjectAdapter(this, subjectEntities,
				user_grade);
		lvSubject.setAdapter(subjectAdapter);

		lvSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				tem_subject = subjectEntities.get(position);
				String jsonString = null;
				JSONObject param = new JSONObject();
				try {
					param.put("grade", user_grade);
					param.put("subject", tem_subject.getCode());
					jsonString = param.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If building the JSON failed, jsonString is null and the request is still sent.
				new BooKTypeTask().execute(Constant.POST_IP
						+ "booktype/get/by/subject/grade", jsonString);

			}
		});

	}

	@Override
	protected void onDestroy() {
		// Runs on every exit, after save as well as after back, and calls deleteConfig_Tem for the
		// grade before the base teardown.
		Stage_Grade_Service.getInstance().deleteConfig_Tem(user_grade);
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Back is consumed here by finishing; returning false keeps it from reaching the base
			// handler.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_btn_back:

			finish();

			break;
		case R.id.base_btn_right:

			// Codes of the subjects that have a config for this grade; the save flag is set to "1"
			// and the screen closed only when at least one exists.
			List<String> codes = Stage_Grade_Service.getInstance()
					.getSubjectWithConfig(user_grade);

			if (codes != null && codes.size() > 0) {
				Stage_Grade_Service.getInstance().upDateUserConfig_SaveFlag(
						String.valueOf(1), user_grade);
				finish();
			} else {
				MyToast.showShort(this, "请选择教材版本");
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * @ClassName: BooKTypeTask
	 * @Description: 获取教材版本
	 *
	 */
	class BooKTypeTask extends AsyncTask<String, Void, Boolean> {
		private String jsonBookType = "";
		private List<BookTypeEntity> bookTypeEntities;

		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is the endpoint URL, params[1] the JSON body with grade and subject.
			String url = params[0];
			String jsonValue = params[1];

			Boolean result;
			try {
				jsonBookType = HttpUtils.doPost(url, jsonValue);
				System.out.println("教材版本 == " + jsonBookType);
				bookTypeEntities = JsonUtil.parseJsonToBookType(jsonBookType);

				// Each returned book type is stored locally as a (name, code) pair; if the request
				// or parsing throws, the loop is skipped and bookTypeEntities stays null.
				for (int i = 0; i < bookTypeEntities.size(); i++) {

					Stage_Grade_Service.getInstance().insertBookType(
							bookTypeEntities.get(i).getBookType(),
							bookTypeEntities.get(i).getCode());

				}

				result = true;
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			} catch (JSONException e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		protected void onPostExecute(Boolean result) {
			// The outcome is judged by the list, not by result: null after a failure and an empty
			// reply both lead to the "no textbooks" toast.
			if (bookTypeEntities != null && bookTypeEntities.size() > 0) {
				bookTypeDialog = new TextBookListDialog(
						SelectTextbooksActivity.this, "选择教材", bookTypeEntities);
				bookTypeDialog.show();
			} else {
				MyToast.show(SelectTextbooksActivity.this, "暂无可选教材",
						Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 
	 * @ClassName: SaveConfigTask
	 * @Description: 获取教材版本并弹出选择列表
	 *
	 */
	class SaveConfigTask extends AsyncTask<String, Void, Boolean> {
		private String jsonBookType = "";
		private List<BookTypeEntity> bookTypeEntities;

		@Override
		protected Boolean doInBackground(String... params) {
			String url = params[0];
			String jsonValue = params[1];

			Boolean result;
			try {
				jsonBookType = HttpUtils.doPost(url, jsonValue);
				bookTypeEntities = JsonUtil.parseJsonToBookType(jsonBookType);
				System.out.println("教材版本 == " + jsonBookType);

				result = true;
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			} catch (JSONException e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		protected void onPostExecute(Boolean result) {
			if (bookTypeEntities != null && bookTypeEntities.size() > 0) {
				bookTypeDialog = new TextBookListDialog(
						SelectTextbooksActivity.this, "选择教材", bookTypeEntities);
				bookTypeDialog.show();
			} else {
				MyToast.show(SelectTextbooksActivity.this, "暂无可选教材",
						Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 
	 * @ClassName: TextBookListDialog
	 * @Description: 教材版本列表
	 *
	 */
	class TextBookListDialog extends Dialog {
		private Context context;
		private List<BookTypeEntity> mlist;
		private String title;

		public TextBookListDialog(Context context, String title,
				List<BookTypeEntity> list) {
			// The dialog uses the Translucent_NoTitle style instead of the default dialog frame.
			super(context, R.style.Translucent_NoTitle);
			this.context = context;
			this.title = title;
			this.mlist = list;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {

			// The layout must be set before the findViewById calls below, which look up views
			// inside it.
			setContentView(R.layout.dialog_list_textbook);

			ListView myListView = (ListView) findViewById(R.id.lv_dialog);
			TextView tvTitle = (TextView) findViewById(R.id.dialog_title);
			tvTitle.setText(title);

			TextBookListDialogAdapter adapter = new TextBookListDialogAdapter(
					SelectTextbooksActivity.this, mlist);
			myListView.setAdapter(adapter);

			myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// If this grade and subject already have a book type, its row is updated;
					// otherwise a new row is inserted with a final argument of 0, so a second pick
					// replaces the first instead of adding another.
					if (Stage_Grade_Service.getInstance().bookTypeHasSelected(
							user_grade, tem_subject.getCode())) {

						Stage_Grade_Service.getInstance()
								.upDateUserConfig_BookType(
										user_grade,
										tem_subject.getCode(),
										mlist.get(position).getCode(),
										mlist.get(position).getBookType());

					} else {

						Stage_Grade_Service.getInstance().insertUserConfig(
								user_grade,
								tem_subject.getCode(),
								mlist.get(position).getCode(),
								mlist.get(position).getBookType(), 0);
					}

					bookTypeDialog.dismiss();

					// Refreshes the subject list so it shows the newly chosen edition.
					subjectAdapter.notifyDataSetChanged();

				}
			});
		}
	}

	/**
	 * 
	 * @ClassName: TextBookListDialogAdapter
	 * @Description: 教材版本列表适配器
	 *
	 */
	public class TextBookListDialogAdapter extends BaseAdapter {
		Context context;
		List<BookTypeEntity> list;

		private LayoutInflater inflater;

		public TextBookListDialogAdapter(Context context,
				List<BookTypeEntity> bookTypeList) {
			this.context = context;
			list = bookTypeList;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the book type's display name rather than the entity.
		 */
		public String getItem(int position) {
			return list.get(position).getBookType();
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Views are inflated once and their children cached in a Holder on the tag, so
			// recycled rows skip the lookups.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.item_textbook, null);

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

			// A row is checked when the stored book type code for this grade and tem_subject
			// equals the row's code; since both branches set the image, a recycled row never keeps
			// another row's radio state.
			boolean iSelected = Stage_Grade_Service.getInstance()
					.getBookTypeWithConfig(user_grade, tem_subject.getCode())
					.equals(list.get(position).getCode());

			if (iSelected) {

				holder.ivRadio.setImageResource(R.drawable.radio_p);
			} else {
				holder.ivRadio.setImageResource(R.drawable.radio_n);
			}

			return convertView;
		}

		protected class Holder {
			TextView tvTextBookName;
			ImageView ivRadio;
		}
	}
}
