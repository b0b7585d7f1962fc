/*
 * Lets the user pick one picture from a grid of ImageItems passed in the intent, uploads it to an
 * UpYun bucket and then saves the resulting URL as the user's head image on the server. A tap on
 * bt starts UploadTask, which signs a policy and uploads in the background, then builds the public
 * URL and hands it with a JSON body to ModifyUserInfo, which PUTs it to the profile endpoint. The
 * progress dialog opened in UploadTask.onPreExecute stays open across both tasks and is closed
 * either by ModifyUserInfo.onPostExecute or by the upload-failure branch. The current choice lives
 * in adapter.selPath, where an empty string means nothing is picked.
 */
package com.valtetro.goodstudent.primary.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.adapter.HeadGridAdapter;
import com.valtetro.goodstudent.primary.bean.ImageItem;
import com.valtetro.goodstudent.primary.main.AlbumHelper;
import com.valtetro.goodstudent.primary.main.Bimp;
import com.valtetro.goodstudent.primary.upyun.UpYunException;
import com.valtetro.goodstudent.primary.upyun.UpYunUtils;
import com.valtetro.goodstudent.primary.upyun.Uploader;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.DialogUtil;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.MyToast;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectHeadActivity extends BaseActivity implements View.OnClickListener {
	GridView gridView;
	HeadGridAdapter adapter;
	AlbumHelper helper;
	Button bt;
	/**
	 * Intent extra key under which the caller must put the serializable List<ImageItem> shown in
	 * the grid.
	 */
	public static final String EXTRA_IMAGE_LIST = "imagelist";

	List<ImageItem> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_image_grid);
		hideBtnRight();
		setTitle("选择头像");
		getBtn_Left().setOnClickListener(this);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// Unchecked cast of the intent extra; it has to be read before initView, which hands
		// dataList to the adapter.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(
				EXTRA_IMAGE_LIST);
		initView();
		bt = (Button) findViewById(R.id.bt);
		bt.setOnClickListener(this);
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		// A transparent selector hides the grid's own press highlight, so only the adapter's
		// selection state marks the chosen image.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new HeadGridAdapter(this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter keeps the selection itself; changeState updates it and its selPath,
				// which the bt click reads.
				adapter.changeState(position);
			}
		});
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.base_btn_back:
			finish();
			break;
		case R.id.bt:
			// An empty selPath means no image was chosen, so the user is told and no upload
			// starts.
			if (adapter.selPath.equals("")) {
				MyToast.show(this, "您尚未选择头像！", Toast.LENGTH_SHORT);
				return;
			}
			UploadTask task = new UploadTask(adapter.selPath);
			task.execute();
			break;
		default:
			break;
		}
	}

	/**
	 * Second stage: params[0] is the JSON body to PUT, params[1] the uploaded image URL, kept so
	 * it can be cached locally on success.
	 */
	private class ModifyUserInfo extends AsyncTask<String, Void, Boolean> {
		String imgUrl;
		String response;

		@Override
		protected Boolean doInBackground(String... params) {
			imgUrl = params[1];
			String url = Constant.POST_IP + "userinfo/complete/update";
			Boolean result;
			try {

				response = HttpUtils.doPut(url, params[0]);
				// True only means the request did not throw; whether the server accepted it is
				// checked in onPostExecute.
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			DialogUtil.closeProgressDialog();
			setProgressBarIndeterminateVisibility(false);
			if (result) {
				// Acceptance is detected by the substring "success" in the reply body, and only
				// then is the cached user's imagePath replaced.
				if (response.contains("success")) {
					Constant.userInfo.imagePath = imgUrl;
					MyToast.show(SelectHeadActivity.this, "提交成功！",
							Toast.LENGTH_SHORT);
				} else {
					MyToast.show(SelectHeadActivity.this, "提交失败！",
							Toast.LENGTH_SHORT);
				}
			} else {
				MyToast.show(SelectHeadActivity.this, "提交失败！",
						Toast.LENGTH_SHORT);
			}
			// The screen closes whatever the outcome.
			finish();
		}
	}

	public class UploadTask extends AsyncTask<Void, Void, String> {
		private String path;

		public UploadTask(String path) {
			this.path = path;
		}

		protected void onPreExecute() {
			DialogUtil.showProgressDialog(SelectHeadActivity.this, "正在上传... ");
		}

		protected String doInBackground(Void... params) {

			String result = null;
			try {
				// The key has the form /test/<number>.jpg. Upload returns a path that
				// onPostExecute appends to the bucket's address (UPYUN_API + bucket).
				String SAVE_KEY = File.separator + "test" + File.separator
						+ Constant.makeNumbers(null, null) + ".jpg";
				// The policy ties the save key, Constant.EXPIRATION and the bucket name together;
				// the signature is computed from the policy followed by a fixed suffix.
				String policyForImage = UpYunUtils.makePolicy(SAVE_KEY,
						Constant.EXPIRATION, "media-bucket");
				String signature = UpYunUtils.signature(policyForImage
						+ "&YOUR_UPYUN_FORM_API_SECRET");

				System.out.println("上传的头像  ====     " + path);

				// Stays null if UpYunException is thrown, which onPostExecute treats as an upload
				// failure.
				result = Uploader.upload(policyForImage, signature,
						"media-bucket", path);

			} catch (UpYunException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				String resultUrl = Constant.UPYUN_API + "media-bucket" + result;
				System.out.println("resultUrl  =  " + resultUrl);
				// Also published through the static Bimp.resultHeadUrl so other code can read the
				// new head URL.
				Bimp.resultHeadUrl = resultUrl;

				String value = null;
				try {
					JSONObject json = new JSONObject();
					json.put("imagePath", resultUrl);
					// The logged-in user's code tells the server which account to update.
					json.put("code", Constant.userLogin
							.getUserInfo().getCode());
					value = json.toString();

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// The progress dialog is left open here; ModifyUserInfo.onPostExecute closes it.
				new ModifyUserInfo().execute(value, resultUrl);
			} else {
				// Failure path: ModifyUserInfo will not run, so the dialog must be closed here;
				// result is null, so the toast text ends in "null".
				bt.setFocusable(true);
				DialogUtil.closeProgressDialog();
				Toast.makeText(getApplicationContext(), "上传失败     " + result,
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
