/*
 * Keeps at most one progress dialog in a single static field. Each show first closes the previous
 * dialog, and close clears the field, so a later show always starts from nothing.
 */
package com.valtetro.goodstudent.primary.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的等待对话框
 */
public class DialogUtil {

	private static ProgressDialog progressDialog;

	/**
	 * 显示等待对话框，已有的先关闭。界面已结束时不显示。
	 */
	public static void showProgressDialog(Context context, String message) {
		closeProgressDialog();
		// A finishing activity gets no dialog, and the field stays null, so the next close does
		// nothing.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		// The back key can cancel the dialog, but a touch outside it cannot.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public static void closeProgressDialog() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				// 所属界面已销毁
				e.printStackTrace();
			}
			// The field is cleared even when dismiss failed, so the same dialog is never dismissed
			// twice.
			progressDialog = null;
		}
	}
}
