/*
 * Runs the QR login flow under Robolectric. scan() logs in, opens the capture screen from home,
 * fires the fake surface's callbacks, and gives the camera a grey frame and then a generated QR
 * frame. Each test then checks the stub server's last scan session. A TV code sets the session to
 * scanned, and after the confirm screen's OK it sets the session to confirmed with the TV and user
 * codes. A web address starts no activity, records no session and shows the failure toast.
 */
package com.valtetro.goodstudent.primary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valtetro.goodstudent.primary.ui.CaptureActivity;
import com.valtetro.goodstudent.primary.ui.HomeActivity;
import com.valtetro.goodstudent.primary.ui.ScanLoginActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** Logging a TV in by scanning its QR code (HomeActivity scan button). */
public class ScanTest extends AppTest {

	@Test
	public void scanningATvCodeAndConfirmingLogsTheTvIn() throws Exception {
		CaptureActivity capture = scan("TV-20260801");
		// Scanning alone already marks the session on the server, before any confirmation.
		assertEquals("scanned", server.lastScanSession().get("state").getAsString());
		ScanLoginActivity confirm = next(capture, ScanLoginActivity.class);
		click(confirm, R.id.btn_scan_login_ok);
		// Session fields are read only after the confirm screen finishes, so the confirm step has
		// run.
		waitFor(confirm::isFinishing);
		assertEquals("TV-20260801", server.lastScanSession().get("televisionCode").getAsString());
		assertEquals("u-0001", server.lastScanSession().get("userCode").getAsString());
		assertEquals("confirmed", server.lastScanSession().get("state").getAsString());
	}

	@Test
	public void scanningAWebAddressEndsInTheFailureToast() throws Exception {
		CaptureActivity capture = scan("http://www.example.com/");
		assertEquals("\u8bbf\u95ee\u7f51\u7edc\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5", toast());
		// No next screen and no recorded session means the web address never got as far as a scan
		// request.
		assertNull(shadowOf(capture).peekNextStartedActivity());
		assertNull(server.lastScanSession());
	}

	/** Logs in, opens the scan screen from home and shows its camera a grey frame, then the text's QR code until the screen finishes. */
	private static CaptureActivity scan(String text) throws Exception {
		// Clears earlier sessions so lastScanSession can only show this scan.
		server.reset();
		// MediaInfo gives the beep a 300 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(beep -> new ShadowMediaPlayer.MediaInfo(300, 0)); // the device plays qrbeep.ogg
		loginAs("13800000001", "123456");
		HomeActivity home = launch(HomeActivity.class);
		click(home, R.id.base_ib_right);
		CaptureActivity capture = next(home, CaptureActivity.class);
		// The fake surface's callbacks are called by hand with surfaceCreated, before the camera
		// is read from the camera manager.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.surfaceview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Reads a private field by reflection, so renaming that field in the camera manager breaks
		// this test.
		Camera camera = ReflectionHelpers.getField(capture.getCameraManager(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();

		// A grey frame holds no code, so after settling the screen must neither start an activity
		// nor finish.
		shadowOf(camera).invokePreviewCallback(frame(size, null));
		settle();
		assertNull(shadowOf(capture).peekNextStartedActivity());
		assertFalse(capture.isFinishing());

		// The 240x240 code is centred in the frame, so the preview must be at least 240 pixels in
		// each direction.
		byte[] code = frame(size, new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240));
		// Resends the same frame on every check until the screen finishes.
		waitFor(() -> {
			shadowOf(camera).invokePreviewCallback(code); // taken once the screen asks for the next frame
			return capture.isFinishing();
		});
		return capture;
	}

	/** An NV21 preview frame: grey, or the code drawn black on white in its middle. */
	static byte[] frame(Camera.Size size, BitMatrix code) {
		// NV21 is a full luma plane plus a half-size interleaved chroma plane, e.g. 640x480 gives
		// 307200 + 153600 = 460800 bytes.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		// 128 is mid-grey luma and neutral chroma, so the frame carries no colour.
		Arrays.fill(data, (byte) 128);
		if (code != null) {
			// Only the luma plane, the first width*height bytes, turns white.
			Arrays.fill(data, 0, size.width * size.height, (byte) 255);
			// For 640x480 and a 240 matrix, left is 200 and top is 120.
			int left = (size.width - code.getWidth()) / 2, top = (size.height - code.getHeight()) / 2;
			// Each set module writes luma 0 (black); code row y lands on frame row top+y.
			for (int y = 0; y < code.getHeight(); y++)
				for (int x = 0; x < code.getWidth(); x++)
					if (code.get(x, y)) data[(top + y) * size.width + left + x] = 0;
		}
		return data;
	}
}
