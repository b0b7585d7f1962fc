/*
 * Builds a confirmation dialog from a layout with a title, a message and two buttons. The Builder
 * only stores texts and listeners. create inflates the layout, fills it and binds each button to
 * its listener with the matching DialogInterface button constant.
 */
package com.valtetro.goodstudent.primary.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;

/**
 * 带标题、内容和确定 / 取消两个按钮的确认对话框，由 Builder 创建。
 */
public class MyDiolag extends Dialog {

	/**
	 * Private, so dialogs are only made through Builder.create.
	 */
	private MyDiolag(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Each setter returns the builder so calls can be chained; a later call replaces an
		 * earlier value.
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public MyDiolag create() {
			final MyDiolag dialog = new MyDiolag(context);
			// The window title is dropped before the content view is set, as Android requires, and
			// the layout's own title view is used instead.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_my_diolag, null);
			TextView tvTitle = (TextView) layout.findViewById(R.id.mydiolag_title);
			TextView tvMessage = (TextView) layout.findViewById(R.id.mydiolag_message);
			tvTitle.setText(title);
			tvMessage.setText(message);
			initButton(dialog, (Button) layout.findViewById(R.id.mydiolag_positive),
					positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			initButton(dialog, (Button) layout.findViewById(R.id.mydiolag_negative),
					negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * A click calls the listener with this dialog and which, either BUTTON_POSITIVE or
		 * BUTTON_NEGATIVE. The dialog is not dismissed here, so the listener closes it when
		 * needed.
		 */
		private void initButton(final MyDiolag dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
