/*
 * Runs a barcode-scanning screen and reports the scan to a server. onResume builds a fresh
 * CameraManager and opens the camera either at once, if the preview surface still exists, or later
 * from surfaceCreated; only a successful open creates the CaptureActivityHandler. When
 * handleDecode receives a result, the activity beeps and vibrates, then showResult stores the
 * decoded text, the user code, the JSON body and a requestId in fields that UploadScanCodeAsyn
 * reads on its worker thread. The task posts the body, then either opens ScanLoginActivity or
 * shows a toast, and both paths finish the activity. onPause stops the handler before closing the
 * camera driver, and onDestroy shuts the timer and releases the beep player.
 */
package com.valtetro.goodstudent.primary.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.ResultBean;
import com.valtetro.goodstudent.primary.camera.CameraManager;
import com.valtetro.goodstudent.primary.decoding.CaptureActivityHandler;
import com.valtetro.goodstudent.primary.decoding.InactivityTimer;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.JsonUtil;
import com.valtetro.goodstudent.primary.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity opens the camera and does the actual scanning on a background
 * thread. It draws a viewfinder to help the user place the barcode correctly,
 * and uploads the scanned code when a scan is successful.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,View.OnClickListener {

	/**
	 * Log tag used when the upload task logs its request URL.
	 */
	public static final String TAG = "CaptureActivity";
	
	public static final String QR_RESULT = "RESULT";

	/**
	 * Exists only while the camera is open: created by initCamera after openDriver succeeds and
	 * reset to null in onPause, so getHandler can return null.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume reads it to choose between
	 * opening the camera now and waiting for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null on every resume and handed to the handler's constructor together with
	 * characterSet.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Recomputed on every resume from the ringer mode; a false value makes both initBeepSound and
	 * playBeepSoundAndVibrate skip the player.
	 */
	private boolean playBeep;
	private static final long VIBRATE_DURATION = 200L;
	private boolean vibrate;
	/**
	 * Replaced with a new instance on every resume, so the camera state from the last pause is
	 * never reused.
	 */
	CameraManager cameraManager;
	private SurfaceView surfaceView;
	private ImageButton btn_scan_back;
	/**
	 * televisionCode, userCode, requestId and jsonString are written by showResult and read by
	 * UploadScanCodeAsyn, so they must be set before the task is executed.
	 */
	private String televisionCode;
	private String userCode;
	private String requestId;
	private String jsonString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinderview);
		btn_scan_back = (ImageButton) findViewById(R.id.btn_scan_back);
		btn_scan_back.setOnClickListener(this);
		// 防止休眠
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The surface does not exist yet at creation, so the first onResume registers the callback
		// instead of opening the camera.
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Locks the screen to portrait before the camera is configured.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// The viewfinder receives the same instance that initCamera opens, so both use one camera
		// setup.
		cameraManager = new CameraManager(getApplication());
		viewfinderView.setCameraManager(cameraManager);

		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// The surface can outlive a pause, for example when the screen only turns off; in that
		// case surfaceCreated will not fire again, so the camera is opened here.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		// In silent or vibrate ringer mode the beep is turned off, but vibrate is still set to
		// true below.
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// Creates the player only when beeping is on and no player exists yet, so repeated resumes
		// reuse one player.
		initBeepSound();
		vibrate = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The decode handler is stopped before the driver is closed; clearing the field lets the
		// next initCamera build a new handler.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		cameraManager.closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	/**
	 * If openDriver throws an IOException or a RuntimeException, the method returns without a
	 * handler, so no decoding starts. The null check stops a second call from creating a second
	 * handler.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			cameraManager.openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag makes sure the camera is opened only once for each surface, even if onResume
		// already opened it.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// With the flag cleared, the next onResume waits for surfaceCreated before it opens the
		// camera.
		hasSurface = false;

	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Passes the redraw request on to the viewfinder view.
	 */
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * A valid barcode has been found, so give an indication of success and
	 * handle the result.
	 * 
	 * @param rawResult
	 *            The contents of the barcode.
	 * @param barcode
	 *            A greyscale bitmap of the camera data which was decoded.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		// Order: the inactivity timer is reset, then the user gets the beep and vibration, then
		// the result is uploaded.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		showResult(rawResult, barcode);
	}

	/**
	 * Builds the scan data from the decoded result and uploads it.
	 * 
	 * @param rawResult
	 *            The decoded result.
	 * @param barcode
	 *            A bitmap of the captured image.
	 */
	private void showResult(Result rawResult, Bitmap barcode) {
		// 电视机编码
		televisionCode = rawResult.getText();
		// 登录用户编码：获取用户登录的code
		userCode = Constant.userLogin.getUserInfo().getCode();
		// 传入值：JSON人员信息televisionCode(电视机编码),userCode(登录用户编码)
		JSONObject jsonObject = new JSONObject();
		// If a put throws, the error is only printed and jsonString is built from the keys added
		// so far; normally it reads {"televisionCode":"<decoded text>","userCode":"<user code>"}.
		try {
			jsonObject.put("televisionCode", televisionCode);
			jsonObject.put("userCode", userCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Kept in a field because the background task sends it as the POST body.
		jsonString = jsonObject.toString();
		System.out.println("\u4e0a\u4f20\u626b\u7801\u72b6\u6001\u7684jsonString\u503c\u4e3a-------------" + jsonString);
		// 生成校验码requestId
		requestId = Constant.makeNumbers(null,null);
		// 向扫码服务器发送json串和生成的校验码requestId
		new UploadScanCodeAsyn().execute();
	}

	/**
	 * 上传扫码服务器状态
	 */
	class UploadScanCodeAsyn extends AsyncTask<String, Void, Boolean> {

		/**
		 * Set on the worker thread and read in onPostExecute; AsyncTask delivers onPostExecute
		 * after doInBackground finishes, so the value written there is visible.
		 */
		private String responseJson;

		/**
		 * Ignores params; the URL is Constant.CIBN_IP + "login/scan?requestId=" + requestId. It
		 * returns false only when doPost throws an IOException.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			String url = Constant.CIBN_IP + "login/scan?requestId="
					+ requestId;
			Log.i(TAG, "URL  ==  "+url);
			try {
				responseJson = HttpUtils.doPost(url, jsonString);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * Runs on the UI thread. It navigates only when the post succeeded and the parsed code is
		 * exactly "Success"; any other outcome shows the toast. Both branches call finish, so
		 * scanning does not resume.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			ResultBean resultBean= JsonUtil.getEntityFromJson(responseJson, ResultBean.class);
			if (result&&"Success".equals(resultBean.code)) {
					// The decoded barcode text goes to the login screen as the "televisionCode"
					// extra.
					Intent intent = new Intent(CaptureActivity.this, ScanLoginActivity.class);
					intent.putExtra("televisionCode", televisionCode);
					System.out.println("televisionCode============" + televisionCode);
					startActivity(intent);
					finish();
			} else {
				Toast.makeText(getApplicationContext(), "\u8bbf\u95ee\u7f51\u7edc\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Asks the handler to restart the preview after delayMS milliseconds; it does nothing while
	 * the handler is null.
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(CaptureActivityHandler.RESTART_PREVIEW, delayMS);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		// Rewinds after each play so the next start() plays the beep from the beginning.
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			// Play the beep on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			try {
				// The asset descriptor is closed in the finally block whether or not setDataSource
				// throws.
				AssetFileDescriptor file = getAssets().openFd("qrbeep.ogg");
				try {
					mediaPlayer.setDataSource(file.getFileDescriptor(),
							file.getStartOffset(), file.getLength());
				} finally {
					file.close();
				}
				// Plays at one tenth of full volume on both channels, and prepares once so later
				// start() calls play at once.
				mediaPlayer.setVolume(0.10f, 0.10f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// If the sound cannot be loaded, the player is released and dropped, so scans vibrate
				// without a beep.
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	/**
	 * The beep needs both playBeep and a loaded player, while the 200 ms vibration depends only on
	 * vibrate, which onResume always sets to true.
	 */
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * Back sets RESULT_CANCELED and finishes. Focus and camera keys are consumed, and every other
	 * key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键监听
			setResult(RESULT_CANCELED);
			finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			// Handle these events so they don't launch the Camera app
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only the back button acts; clicks from any other view are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_scan_back:
			finish();
			break;
		default:
			break;
		}
		
	}
}
