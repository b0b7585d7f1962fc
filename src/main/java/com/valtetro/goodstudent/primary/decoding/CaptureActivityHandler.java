/*
 * Drives a scan loop on the main looper. Each frame request goes to CameraManager, whose one-shot
 * callback sends the frame to DecodeHandler on the "decode" HandlerThread. That thread decodes
 * with zxing and replies DECODE_SUCCEEDED or DECODE_FAILED. A failure asks for the next frame; a
 * success stops the loop until RESTART_PREVIEW arrives. The state guard keeps a restart from
 * adding a second request while one is pending, and quitSynchronously ends the loop and the
 * thread.
 */
package com.valtetro.goodstudent.primary.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.valtetro.goodstudent.primary.camera.CameraManager;
import com.valtetro.goodstudent.primary.ui.CaptureActivity;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the scan on the main thread side: asks the camera for preview frames, decodes each one on
 * a background thread and gives a decoded code to CaptureActivity.handleDecode.
 */
public final class CaptureActivityHandler extends Handler {

	/** Message ids. 8 (restart preview) is sent by CaptureActivity.restartPreviewAfterDelay. */
	public static final int DECODE = 1;
	/**
	 * DECODE and QUIT go to the decode thread; DECODE_SUCCEEDED, DECODE_FAILED and RESTART_PREVIEW
	 * come back to this handler.
	 */
	public static final int DECODE_SUCCEEDED = 2;
	public static final int DECODE_FAILED = 3;
	public static final int QUIT = 4;
	public static final int RESTART_PREVIEW = 8;

	/**
	 * PREVIEW means a frame is requested or being decoded, SUCCESS means idle after a result and
	 * waiting for a restart, and DONE means quit.
	 */
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final CameraManager cameraManager;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private State state;

	public CaptureActivityHandler(CaptureActivity activity,
			Vector<BarcodeFormat> decodeFormats, String characterSet) {
		// The main looper runs handleDecode and drawViewfinder on the UI thread.
		super(Looper.getMainLooper());
		this.activity = activity;
		this.cameraManager = activity.getCameraManager();
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// null formats: every format zxing knows
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		decodeThread = new HandlerThread("decode");
		// Started before getLooper, which waits until the thread's looper exists.
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, hints);
		// Starts as SUCCESS only so that the restartPreviewAndDecode guard lets the first request
		// through.
		state = State.SUCCESS;
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case RESTART_PREVIEW:
			restartPreviewAndDecode();
			break;
		case DECODE_SUCCEEDED:
			// SUCCESS stops further requests; scanning resumes only on RESTART_PREVIEW.
			state = State.SUCCESS;
			activity.handleDecode((Result) message.obj,
					(Bitmap) message.getData().getParcelable("barcode_bitmap"));
			break;
		case DECODE_FAILED:
			// 没有识别到二维码，继续取下一帧
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeHandler, DECODE);
			break;
		default:
			break;
		}
	}

	public void quitSynchronously() {
		// DONE turns later restarts into no-ops.
		state = State.DONE;
		cameraManager.stopPreview();
		Message.obtain(decodeHandler, QUIT).sendToTarget();
		try {
			// Waits at most 500 ms for the decode thread to finish its current message and quit.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		// Drop any result still queued, so handleDecode is not called after the pause.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
		removeMessages(RESTART_PREVIEW);
	}

	private void restartPreviewAndDecode() {
		// Runs only from SUCCESS, so a restart while a frame is pending, or after quit, is
		// ignored.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeHandler, DECODE);
			activity.drawViewfinder();
		}
	}

	/**
	 * Decodes preview frames on the decode thread and answers the main handler.
	 */
	private static final class DecodeHandler extends Handler {
		private final Handler resultHandler;
		/**
		 * One reader serves all frames on this thread; the reset in finally clears its state
		 * between frames.
		 */
		private final MultiFormatReader multiFormatReader = new MultiFormatReader();

		DecodeHandler(Looper looper, Handler resultHandler,
				Hashtable<DecodeHintType, Object> hints) {
			super(looper);
			this.resultHandler = resultHandler;
			multiFormatReader.setHints(hints);
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case DECODE:
				decode((byte[]) message.obj, message.arg1, message.arg2);
				break;
			case QUIT:
				// Ends the decode thread's looper, which lets the join in quitSynchronously
				// return.
				Looper.myLooper().quit();
				break;
			default:
				break;
			}
		}

		/**
		 * The Y plane of the frame (NV21: width*height bytes first) is the luminance.
		 */
		private void decode(byte[] data, int width, int height) {
			// Uses the whole frame with no crop to the framing rect; false keeps rows unmirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
					width, height, 0, 0, width, height, false);
			Result rawResult = null;
			try {
				rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(
						new HybridBinarizer(source)));
			} catch (ReaderException re) {
				// no code in this frame
			} finally {
				multiFormatReader.reset();
			}
			if (rawResult != null) {
				Message message = Message.obtain(resultHandler, DECODE_SUCCEEDED, rawResult);
				// The thumbnail is a downscaled image of the frame; its width serves as both the
				// stride and the width of the ARGB pixels.
				Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), 0,
						source.getThumbnailWidth(), source.getThumbnailWidth(),
						source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
				message.getData().putParcelable("barcode_bitmap", barcode);
				message.sendToTarget();
			} else {
				// A frame with no code, including one that threw ReaderException, lands here and
				// leads to a new frame request.
				Message.obtain(resultHandler, DECODE_FAILED).sendToTarget();
			}
		}
	}
}
