package com.valtetro.goodstudent.primary.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes the activity after a period without use, so the camera does not stay on for ever.
 */
public final class InactivityTimer {

	/** 5 分钟无操作则关闭扫描界面 */
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishTask;

	public InactivityTimer(final Activity activity) {
		finishTask = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	/** Starts the period again. */
	public void onActivity() {
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(finishTask);
	}
}
