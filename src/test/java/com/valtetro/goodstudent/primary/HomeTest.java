/*
 * Exercises Home and the learning and settings screens against the stub server, some tests logged
 * out after firstRun and others logged in through loginAs. Screens are reached mostly through the
 * started-activity chain. home() and videoPage() are the common entry points, and each waits for
 * the seeded knowledge points to load. Checks read visible texts through texts(), which flattens a
 * view tree, and compare drawables by the resource they were created from. Effects on the server
 * are read back from the stub server's records of answers, collections and feedback.
 */
package com.valtetro.goodstudent.primary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.valtetro.goodstudent.primary.bean.KnowledgeEntity;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;
import com.valtetro.goodstudent.primary.ui.AboutUsActivity;
import com.valtetro.goodstudent.primary.ui.CaptureActivity;
import com.valtetro.goodstudent.primary.ui.ExerciseActivity;
import com.valtetro.goodstudent.primary.ui.HelpActivity;
import com.valtetro.goodstudent.primary.ui.HistoryExerciseActivity;
import com.valtetro.goodstudent.primary.ui.HomeActivity;
import com.valtetro.goodstudent.primary.ui.InfoActivity;
import com.valtetro.goodstudent.primary.ui.KnowledgeTreeActivity;
import com.valtetro.goodstudent.primary.ui.KnowledgeVideoActivity;
import com.valtetro.goodstudent.primary.ui.LoginActivity;
import com.valtetro.goodstudent.primary.ui.ProblemTickAcitivity;
import com.valtetro.goodstudent.primary.ui.ServerAgressActivity;
import com.valtetro.goodstudent.primary.ui.SetActivity;
import com.valtetro.goodstudent.primary.ui.SynchronousCounsellingActivity;
import com.valtetro.goodstudent.primary.ui.VideoPlayActivity;
import com.valtetro.goodstudent.primary.util.DownImageUtil;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;

import com.google.gson.JsonObject;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home screen, learning and settings jobs: tabs, subject, exit, knowledge points, videos, tree,
 * practice, share, synchronous counselling, settings and the screens nothing starts.
 */
public class HomeTest extends AppTest {

	@Before
	public void resetServer() {
		// Only the server is reset here; each test picks its own starting state with firstRun,
		// with loginAs, or with neither for screens launched on their own.
		server.reset();
	}

	/** All visible texts under the view, joined by "|". */
	static String texts(View view) {
		// A missing view, or one that is gone or invisible, contributes nothing, and neither do
		// its children.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			// A TextView ends the descent, and so do Buttons and EditTexts, which are TextViews.
			// Each text gets a trailing bar, so tv_position showing 1/2 yields "1/2|".
			return ((TextView) view).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		// Other plain views give an empty string, and groups join their children's texts in child
		// order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	static String texts(Activity activity, int id) {
		return texts(activity.findViewById(id));
	}

	/** Taps the shown row of the list whose texts contain the given text. */
	static void tapRow(AdapterView<?> list, String text) {
		// Only attached children are searched, so the target row must be on screen, and the first
		// row whose texts contain the text is tapped.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).contains(text)) {
				// The child index plus the first visible position gives the adapter position the
				// click handler expects.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				settle();
				return;
			}
		}
		// The failure lists every shown text, to tell a missing row from a misspelt one.
		throw new AssertionError(text + " not in " + texts(list));
	}

	static void tapRow(Activity activity, int listId, String text) {
		tapRow((AdapterView<?>) activity.findViewById(listId), text);
	}

	static String nextClass(Activity from) {
		// Consumes the intent, so a later next() or nextClass on the same activity sees the
		// following one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** The drawable a shown option key of the exercise wears. */
	static int optionMark(ExerciseActivity exercise, String key) {
		AdapterView<?> options = (AdapterView<?>) exercise.findViewById(R.id.lv_options);
		for (int i = 0; i < options.getChildCount(); i++) {
			// Options are found by the key letter they show, not by their position.
			TextView option = (TextView) options.getChildAt(i).findViewById(R.id.btn_option);
			if (key.equals(option.getText().toString())) {
				// The Robolectric shadow reports which drawable resource the background was
				// inflated from.
				return shadowOf(option.getBackground()).getCreatedFromResId();
			}
		}
		throw new AssertionError("no option " + key);
	}

	/** Home (tutor tab) with today's points listed. */
	static HomeActivity home() {
		HomeActivity home = launch(HomeActivity.class);
		// 秒的认识 is one of today's points for the first-run grade and subject, so its presence means
		// the list has loaded.
		waitFor(() -> texts(home, R.id.lv_knowledges).contains("秒的认识"));
		return home;
	}

	/** The video page of one of today's points, opened from the tutor tab. */
	static KnowledgeVideoActivity videoPage(String name) {
		HomeActivity home = home();
		tapRow(home, R.id.lv_knowledges, name);
		KnowledgeVideoActivity page = next(home, KnowledgeVideoActivity.class);
		// texts returns "|" for an empty TextView, so a length above 1 means the description has
		// arrived.
		waitFor(() -> texts(page, R.id.tv_video_desc).length() > 1);
		return page;
	}

	@Test
	public void tabsSwitchAndTheScanButtonComesBack() throws Exception {
		// Only firstRun here; the user stays logged out until loginAs further down.
		firstRun();
		HomeActivity home = home();
		assertEquals("辅导", ((TextView) home.findViewById(R.id.activity_title)).getText().toString());
		click(home, R.id.rb_tab_error);
		assertEquals("学霸计划", ((TextView) home.findViewById(R.id.activity_title)).getText().toString());
		// Logged out, the error tab shows the login reminder and hides the scan button.
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_login_remind).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.base_ib_right).getVisibility());
		// The latest dialog is kept so that identity can prove the tap opens no new one.
		Dialog shown = ShadowDialog.getLatestDialog();
		click(home, R.id.layout3); // logged out, the knowledge point selector opens nothing
		assertSame(shown, ShadowDialog.getLatestDialog());
		click(home, R.id.rb_tab_mine);
		// The mine tab hides the shared title bar and offers login.
		assertEquals(View.GONE, home.findViewById(R.id.fl_title_bar).getVisibility());
		assertTrue(texts(home, R.id.textView_fragment_login).contains("点击登录"));
		click(home, R.id.rb_tab_tutor);
		// Returning to the tutor tab reloads its list and brings back the scan button.
		waitFor(() -> texts(home, R.id.lv_knowledges).contains("秒的认识"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.base_ib_right).getVisibility());

		// logged out: the login prompt, whose 登录 opens the login screen
		click(home, R.id.base_ib_right);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(prompt.getWindow().getDecorView()).contains("未登录状态下不能进行扫描"));
		// Confirming the prompt starts the login screen rather than the scanner.
		prompt.findViewById(R.id.btn_confirm).performClick();
		assertEquals(LoginActivity.class.getName(), nextClass(home));

		// Logging in while Home stays open is enough for the next scan tap to start the capture
		// screen.
		loginAs("13800000001", "123456");
		click(home, R.id.base_ib_right);
		assertEquals(CaptureActivity.class.getName(), nextClass(home));
	}

	@Test
	public void switchSubjectReloadsTheTutorTab() {
		firstRun();
		// A second saved config gives the subject dialog a Chinese entry to choose.
		Stage_Grade_Service.getInstance().insertUserConfig("g3", "sub-chinese", BOOK_TYPE, "人教新课标版", 1);
		HomeActivity home = home();
		assertEquals("数学", ((TextView) home.findViewById(R.id.base_btn_subject)).getText().toString());
		click(home, R.id.base_btn_subject);
		Dialog dialog = ShadowDialog.getLatestDialog();
		tapRow((AdapterView<?>) dialog.findViewById(R.id.gv_dialog), "语文");
		// The choice is saved as the default subject and shown on the button, and the list reloads
		// with that subject's points only.
		assertEquals("sub-chinese", PreferenceUtils.getPrefString(home, "default_subject_code", ""));
		assertEquals("语文", ((TextView) home.findViewById(R.id.base_btn_subject)).getText().toString());
		waitFor(() -> texts(home, R.id.lv_knowledges).contains("形声字"));
		assertFalse(texts(home, R.id.lv_knowledges).contains("秒的认识"));
		// from target 34, Android 14 refuses the tutor tab's receiver, registered without an export flag
		assertEquals(33, home.getApplicationInfo().targetSdkVersion);
	}

	@Test
	public void secondBackWithinTwoSecondsExits() {
		firstRun();
		HomeActivity home = home();
		// The same key-down event is sent twice with no clock advance, so the second one falls
		// inside the two-second window.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", toast());
		assertFalse(home.isFinishing());
		SecurityManager previous = System.getSecurityManager();
		String exited = null;
		// The second back press calls System.exit. This manager turns the exit into an exception
		// that carries the status, so the test JVM keeps running, and it allows every other
		// permission check, including restoring the previous manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			home.dispatchKeyEvent(back);
		} catch (SecurityException e) {
			exited = e.getMessage();
		} finally {
			// Restored in finally so that later tests run without the exit trap.
			System.setSecurityManager(previous);
		}
		assertEquals("exit 0", exited);
		// Home has been told to finish as well as to exit with status 0.
		assertTrue(home.isFinishing());
	}

	@Test
	public void todaysPointOpensItsVideoPage() {
		firstRun();
		KnowledgeVideoActivity page = videoPage("秒的认识");
		assertEquals("秒的认识", page.getTitle().toString());
		assertTrue(texts(page, R.id.tv_video_desc).contains("1分=60秒"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.ib_video_play).getVisibility());

		// 时间的计算 has no video: the page says so, hides play and share, and shows the no-video
		// default background.
		KnowledgeVideoActivity none = videoPage("时间的计算");
		assertTrue(texts(none, R.id.tv_video_desc).contains("暂无视频"));
		assertEquals(View.GONE, none.findViewById(R.id.ib_video_play).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.base_btn_right).getVisibility());
		assertEquals(R.drawable.no_video_default_bg,
				shadowOf(none.findViewById(R.id.rl_video).getBackground()).getCreatedFromResId());
	}

	@Test
	public void playVideo() throws Exception {
		firstRun();
		KnowledgeVideoActivity page = videoPage("秒的认识");
		click(page, R.id.ib_video_play);
		VideoPlayActivity player = next(page, VideoPlayActivity.class);
		VideoView video = (VideoView) player.findViewById(R.id.video_view);
		// The video URI is the stub server's base URL plus the media path for point k-3m-1-1.
		assertEquals(server.baseUrl() + "upyun/media-bucket/video/k-3m-1-1.mp4",
				shadowOf(video).getVideoURIString());
		// Fetching that URI returns the same bytes as the placeholder file in the stubs, so the
		// player points at content the server actually serves.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/placeholder.mp4")),
				new URL(shadowOf(video).getVideoURIString()).openStream().readAllBytes());
	}

	@Test
	public void otherKnowledgePointsTree() {
		firstRun();
		HomeActivity home = home();
		click(home, R.id.iv_other_knowledges);
		KnowledgeTreeActivity tree = next(home, KnowledgeTreeActivity.class);
		waitFor(() -> texts(tree, R.id.lv_content).contains("万以内的加法和减法"));
		// Tapping a group expands it in place: its children follow it and come before the next
		// group, 测量.
		tapRow(tree, R.id.lv_content, "万以内的加法和减法");
		String rows = texts(tree, R.id.lv_content);
		assertTrue(rows, rows.indexOf("两位数加两位数") > rows.indexOf("万以内的加法和减法"));
		assertTrue(rows, rows.indexOf("三位数减三位数") > rows.indexOf("两位数加两位数"));
		assertTrue(rows, rows.indexOf("测量") > rows.indexOf("三位数减三位数"));
		tapRow(tree, R.id.lv_content, "三位数减三位数");
		KnowledgeVideoActivity page = next(tree, KnowledgeVideoActivity.class);
		KnowledgeEntity knowledge = (KnowledgeEntity) page.getIntent().getSerializableExtra("Knowledge");
		// The tapped child passes its own knowledge entity, with code k-3m-2-2, in the Knowledge
		// extra.
		assertEquals("k-3m-2-2", knowledge.getCode());
		waitFor(() -> texts(page, R.id.tv_video_desc).contains("从个位减起"));
	}

	@Test
	public void shareVideoShowsWeChatUnavailable() {
		firstRun();
		KnowledgeVideoActivity page = videoPage("秒的认识");
		click(page, R.id.base_btn_right);
		// resetState leaves WeChat marked as not installed, so sharing a loaded video toasts that
		// it cannot share.
		assertEquals("未安装微信客户端，无法分享", toast());
		// the video did not load: nothing to share
		offline(() -> click(launch(KnowledgeVideoActivity.class, knowledge("k-3m-1-1", "秒的认识")), R.id.base_btn_right));
		// Offline, the video details never load, so the share button has nothing to share and says
		// so.
		assertEquals("该知识点无视频资源", toast());
	}

	@Test
	public void loggedOutPractiseAtAnotherLevelAsksBeforeLeaving() {
		firstRun();
		// Difficulty level 2 arrives as an extra, as a point opened at another level would send
		// it.
		KnowledgeVideoActivity page = launch(KnowledgeVideoActivity.class, knowledge("k-3m-1-1", "秒的认识").putExtra("difficultyLevel", 2));
		click(page, R.id.btn_exercise);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// Logged out, the exercise button asks first, and the page stays open while the prompt
		// shows.
		assertTrue(prompt.isShowing());
		assertFalse(page.isFinishing());
		prompt.findViewById(R.id.btn_cannel).performClick(); // 继续
		Intent exercise = shadowOf(page).getNextStartedActivity();
		assertEquals(ExerciseActivity.class.getName(), exercise.getComponent().getClassName());
		// Continuing passes the same difficulty level on to the exercise and closes the video
		// page.
		assertEquals(2, exercise.getIntExtra("difficultyLevel", 0));
		assertTrue(page.isFinishing());
	}

	@Test
	public void synchronousCounsellingListsPointsAndOpensTheTree() {
		firstRun();
		SynchronousCounsellingActivity screen = launch(SynchronousCounsellingActivity.class);
		waitFor(() -> texts(screen, R.id.lv_knowledges).contains("秒的认识"));
		// The title joins the subject name and the screen's name.
		assertEquals("数学 | 同步辅导", screen.getTitle().toString());
		tapRow(screen, R.id.lv_knowledges, "秒的认识");
		// nextClass consumes the video intent, so next() below sees the tree.
		assertEquals(KnowledgeVideoActivity.class.getName(), nextClass(screen));
		click(screen, R.id.iv_other_knowledges);
		assertNotNull(next(screen, KnowledgeTreeActivity.class));
	}

	@Test
	public void practiseRecordsTheAnswersShownInTheHistory() throws Exception {
		loginAs("13800000001", "123456");
		// Counted before practising so the wait below checks for exactly this run's two answers.
		int before = server.answers("13800000001").size();
		KnowledgeVideoActivity page = videoPage("秒的认识");
		click(page, R.id.btn_exercise);
		ExerciseActivity exercise = next(page, ExerciseActivity.class);
		waitFor(() -> texts(exercise, R.id.lv_options).contains("60秒"));
		assertEquals("1/2|", texts(exercise, R.id.tv_position));
		tapRow(exercise, R.id.lv_options, "60秒");
		// Choosing 60秒 marks option B as right.
		assertEquals(R.drawable.ic_option_right, optionMark(exercise, "B"));
		click(exercise, R.id.btn_collect);
		waitFor(() -> "收藏成功".equals(toast()));
		// Collecting sends q-101 to the server under the logged-in mobile.
		assertEquals("q-101", server.collections("13800000001").get(0).get("questionCode").getAsString());
		click(exercise, R.id.btn_next);
		waitFor(() -> texts(exercise, R.id.lv_options).contains("1时"));
		tapRow(exercise, R.id.lv_options, "1秒");
		// A wrong pick marks the chosen A as wrong and still shows B as right.
		assertEquals(R.drawable.ic_option_wrong, optionMark(exercise, "A"));
		assertEquals(R.drawable.ic_option_right, optionMark(exercise, "B"));
		click(exercise, R.id.btn_next);
		// Next after the last question shows the summary in the stem area: one of two right.
		assertTrue(texts(exercise, R.id.tv_stem).contains("答对 1 / 2"));
		waitFor(() -> server.answers("13800000001").size() == before + 2);
		List<JsonObject> answers = server.answers("13800000001");
		JsonObject last = answers.get(answers.size() - 1);
		assertEquals("q-102", last.get("questionCode").getAsString());
		assertEquals("A", last.get("answer").getAsString());
		// The last recorded answer is the wrong A to q-102.
		assertFalse(last.get("right").getAsBoolean());

		HomeActivity home = home();
		click(home, R.id.rb_tab_mine);
		click(home, R.id.relativelayout_mine_history);
		HistoryExerciseActivity history = next(home, HistoryExerciseActivity.class);
		// The history's error tab lists the wrong question together with the answer given.
		click(history, R.id.rb_error);
		waitFor(() -> texts(history, R.id.lv_history).contains("秒针走一圈"));
		assertTrue(texts(history, R.id.lv_history).contains("我的答案: A"));
	}

	@Test
	public void settingsKeepTheTogglesClearTheCacheAndOpenHelpAndAbout() throws Exception {
		loginAs("13800000001", "123456");
		HomeActivity home = home();
		click(home, R.id.rb_tab_mine);
		click(home, R.id.relativeLayout_mine_set);
		SetActivity set = next(home, SetActivity.class);
		// One tap on the voice toggle turns it on.
		click(set, R.id.imageView_info_voice);
		click(set, R.id.imageView_video_wifi);
		// Two taps on the Wi-Fi toggle leave video_wifi_use false.
		click(set, R.id.imageView_video_wifi);
		assertTrue(PreferenceUtils.getPrefBoolean(set, "voice_remind", false));
		assertFalse(PreferenceUtils.getPrefBoolean(set, "video_wifi_use", true));
		// A fresh settings screen reads both preferences back into its toggle images.
		SetActivity again = launch(SetActivity.class);
		assertEquals(R.drawable.btn_setting_on, shadowOf(
				((ImageView) again.findViewById(R.id.imageView_info_voice)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.btn_setting_off, shadowOf(
				((ImageView) again.findViewById(R.id.imageView_video_wifi)).getDrawable()).getCreatedFromResId());

		// An empty file at the path DownImageUtil uses for a downloaded image gives the cache
		// something to clear.
		File image = new File(DownImageUtil.getFileNameFromUrl(server.baseUrl() + "a.png"));
		image.getParentFile().mkdirs();
		assertTrue(image.createNewFile());
		click(set, R.id.relativeLayout_set_clear);
		assertEquals("清理成功", toast());
		// Clearing leaves the image directory empty.
		assertEquals(0, new File(DownImageUtil.SDPATH).list().length);

		click(set, R.id.relativeLayout_set_help);
		assertEquals("帮助", next(set, HelpActivity.class).getTitle().toString());
		click(set, R.id.relativeLayout_set_about);
		AboutUsActivity about = next(set, AboutUsActivity.class);
		String version = MyApplication.getInstance().getVersion();
		// The about screen shows the application's version, 1.0.
		assertEquals("1.0", version);
		assertTrue(texts(about, R.id.tv_version).contains(version));
	}

	@Test
	public void feedbackRefusesAnInvalidEmailAndReachesTheServer() throws Exception {
		loginAs("13800000001", "123456");
		SetActivity set = launch(SetActivity.class);
		click(set, R.id.relativeLayout_set_problem);
		ProblemTickAcitivity feedback = next(set, ProblemTickAcitivity.class);
		((EditText) feedback.findViewById(R.id.editText_problem_tick)).setText("视频打不开");
		((EditText) feedback.findViewById(R.id.editText_problem_email)).setText("xiaoming@");
		// An address without a domain is refused on the device, and nothing reaches the server.
		click(feedback, R.id.imageView_problem_submit);
		assertEquals("请输入正确格式的邮箱", toast());
		assertTrue(server.feedback().isEmpty());
		((EditText) feedback.findViewById(R.id.editText_problem_email)).setText("xiaoming@example.com");
		click(feedback, R.id.imageView_problem_submit);
		// A valid address sends the feedback, and the screen finishes after the success toast.
		waitFor(() -> "提交成功，谢谢反馈".equals(toast()));
		assertTrue(feedback.isFinishing());
		List<JsonObject> sent = server.feedback();
		assertEquals(1, sent.size());
		assertEquals("视频打不开", sent.get(0).get("feedbackContent").getAsString());
		assertEquals("xiaoming@example.com", sent.get(0).get("email").getAsString());
		// The server record pairs the text and the address with the logged-in user name.
		assertEquals("13800000001", sent.get(0).get("userName").getAsString());
	}

	@Test
	public void agreementAndMessageScreensWorkWhenStarted() {
		// Both screens are launched directly, with no login.
		ServerAgressActivity agreement = launch(ServerAgressActivity.class);
		assertTrue(texts(agreement, R.id.textView_main).contains("《好学生APP用户服务协议》"));
		InfoActivity info = launch(InfoActivity.class);
		TextView right = (TextView) info.findViewById(R.id.base_btn_right);
		assertEquals("删除", right.getText().toString());
		// The right button toggles between 删除 and 取消, showing the action bar in delete mode and
		// hiding it again on the way back.
		click(info, R.id.base_btn_right);
		assertEquals("取消", right.getText().toString());
		assertEquals(View.VISIBLE, info.findViewById(R.id.layout_info_btn).getVisibility());
		click(info, R.id.base_btn_right);
		assertEquals("删除", right.getText().toString());
		assertEquals(View.GONE, info.findViewById(R.id.layout_info_btn).getVisibility());
	}
}
