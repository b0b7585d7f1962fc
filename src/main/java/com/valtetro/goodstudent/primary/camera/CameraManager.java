package com.valtetro.goodstudent.primary.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the back camera on the preview surface, starts and stops the preview, and hands single
 * preview frames to a handler for decoding.
 */
public class CameraManager {

	private final Context context;
	private final PreviewCallback previewCallback = new PreviewCallback();
	private Camera camera;
	private Rect framingRect;
	private boolean previewing;

	public CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Opens the camera and shows its preview on the given surface.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("No camera");
			}
			camera.setPreviewDisplay(holder);
			// 竖屏预览
			camera.setDisplayOrientation(90);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/**
	 * The next preview frame is sent to the handler as a message "what" with the frame bytes in
	 * obj and the preview width and height in arg1 and arg2.
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			previewCallback.setHandler(handler, what);
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * The scan frame on the screen: a centred square of 5/8 of the shorter side.
	 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int size = Math.min(dm.widthPixels, dm.heightPixels) * 5 / 8;
			int left = (dm.widthPixels - size) / 2;
			int top = (dm.heightPixels - size) / 2;
			framingRect = new Rect(left, top, left + size, top + size);
		}
		return framingRect;
	}

	private static class PreviewCallback implements Camera.PreviewCallback {
		private Handler handler;
		private int what;

		void setHandler(Handler handler, int what) {
			this.handler = handler;
			this.what = what;
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// One frame per request: the handler is cleared until the next requestPreviewFrame.
			if (handler != null) {
				Camera.Size size = camera.getParameters().getPreviewSize();
				handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
				handler = null;
			}
		}
	}
}
