/*
 * Draws the scan overlay in onDraw from the framing rectangle that CameraManager supplies: four
 * mask strips around the frame, a one-pixel border, and eight bars that form corner brackets.
 * Nothing is drawn until setCameraManager has been called, and drawViewfinder only requests a
 * redraw.
 */
package com.valtetro.goodstudent.primary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.valtetro.goodstudent.primary.camera.CameraManager;

/**
 * Drawn over the camera preview: darkens the screen outside the scan frame and marks the frame's
 * border and corners.
 */
public final class ViewfinderView extends View {

	/**
	 * The ARGB alpha 0x60 makes the black partly transparent, so the preview stays visible behind
	 * the dimmed area.
	 */
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xFFFFFFFF;
	private static final int CORNER_COLOR = 0xFF00CC00;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CameraManager cameraManager;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return;
		}
		Rect frame = cameraManager.getFramingRect();
		int width = getWidth();
		int height = getHeight();

		// 扫描框外的半透明遮罩
		paint.setColor(MASK_COLOR);
		// The top and bottom strips span the full width, while the side strips cover only the
		// frame's height, so no pixel is dimmed twice.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// 扫描框边线
		paint.setColor(FRAME_COLOR);
		// Each edge is a 1-pixel rectangle lying just inside the frame.
		canvas.drawRect(frame.left, frame.top, frame.right, frame.top + 1, paint);
		canvas.drawRect(frame.left, frame.bottom - 1, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + 1, frame.bottom, paint);
		canvas.drawRect(frame.right - 1, frame.top, frame.right, frame.bottom, paint);

		// 四个角
		int len = frame.width() / 8;
		// Each corner is two bars of length width/8 and thickness 6, one horizontal and one
		// vertical; a 400-pixel-wide frame gets 50 by 6 pixel bars.
		int w = 6;
		paint.setColor(CORNER_COLOR);
		canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + w, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + w, frame.top + len, paint);
		canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + w, paint);
		canvas.drawRect(frame.right - w, frame.top, frame.right, frame.top + len, paint);
		canvas.drawRect(frame.left, frame.bottom - w, frame.left + len, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - len, frame.left + w, frame.bottom, paint);
		canvas.drawRect(frame.right - len, frame.bottom - w, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - w, frame.bottom - len, frame.right, frame.bottom, paint);
	}
}
