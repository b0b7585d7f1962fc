/*
 * Drives the combat-test screens end to end against the stub server as a logged-in seed user, and
 * checks both what the screens show and what the server recorded. A test reaches its screen in one
 * of two ways: through the real chain of started activities, where next() launches the intent the
 * previous screen fired, or by launching a screen directly with the extras it reads. The private
 * helpers build on each other: submit answers a paper, resultOf adds the completion screen's
 * delay, buy places an order and marks it paid, and myReports walks Home's mine tab. Pixel checks
 * draw views into bitmaps, which needs the native graphics mode set on the class.
 */
package com.valtetro.goodstudent.primary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valtetro.goodstudent.primary.ui.ChooseTestActivity;
import com.valtetro.goodstudent.primary.ui.CompleteTestActivity;
import com.valtetro.goodstudent.primary.ui.HomeActivity;
import com.valtetro.goodstudent.primary.ui.MyReportActivity;
import com.valtetro.goodstudent.primary.ui.OneselfTestActivity;
import com.valtetro.goodstudent.primary.ui.PayReportActivity;
import com.valtetro.goodstudent.primary.ui.PaySucressActivity;
import com.valtetro.goodstudent.primary.ui.SelfTestActivity;
import com.valtetro.goodstudent.primary.ui.TestPagerTypeActivity;
import com.valtetro.goodstudent.primary.ui.TestReportActivity;
import com.valtetro.goodstudent.primary.ui.TestResultActivity;
import com.valtetro.goodstudent.primary.ui.TestTypeActivity;
import com.valtetro.goodstudent.primary.ui.VolumeActivity;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;
import com.valtetro.goodstudent.primary.wxapi.WXPayEntryActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The combat test: intro, volumes, test types, units, papers, the timed test, result, paid report, my reports. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CombatTest extends AppTest {
	/**
	 * The seed login used by every test, and the user code under which the stub server files that
	 * login's reports, so server.reports(MY_CODE) sees what these tests submit.
	 */
	private static final String ME = "13800000001", PW = "123456", MY_CODE = "u-0001";

	/**
	 * JUnit runs this after the inherited resetState, so each test starts with the login statics
	 * cleared and then logs in afresh.
	 */
	@Before
	public void seed() throws Exception {
		// Reset comes first so that later checks, such as exactly one report or an empty order
		// list, see only this test's own submissions.
		server.reset();
		loginAs(ME, PW);
	}

	@Test
	public void introOpensTheVolumesAndAVolumeItsTestTypes() {
		HomeActivity home = launch(HomeActivity.class);
		// The red note is tapped only after the tutor tab's knowledge list has an adapter, that
		// is, after Home's first load has run.
		waitFor(() -> ((ListView) home.findViewById(R.id.lv_knowledges)).getAdapter() != null);
		click(home, R.id.iv_middle_red_note);
		OneselfTestActivity intro = next(home, OneselfTestActivity.class);
		click(intro, R.id.btn_startTest);
		VolumeActivity volumes = next(intro, VolumeActivity.class);
		ListView list = (ListView) volumes.findViewById(android.R.id.list);
		// Volumes load asynchronously, and the seed gives grade 3 two of them.
		waitFor(() -> list.getCount() == 2);
		assertEquals("三年级上册", rowText(list, 0));
		assertEquals("三年级下册", rowText(list, 1));
		tapRow(list, 0);
		ChooseTestActivity choose = next(volumes, ChooseTestActivity.class);
		// The tapped volume's code travels as the ctbCode extra, which the next test supplies
		// itself when it skips this chain.
		assertEquals("v-3m-1", choose.getIntent().getStringExtra("ctbCode"));
		LinearLayout types = (LinearLayout) choose.findViewById(R.id.ll_choose_testtype);
		waitFor(() -> types.getChildCount() == 1);
		assertEquals("单元测试", ((TextView) types.getChildAt(0)).getText().toString());
	}

	@Test
	public void unitListAndPagedPaperListOpenTheTimedTest() {
		// Starts at the test-type screen with the same ctbCode extra the volume list would send.
		ChooseTestActivity choose = launch(ChooseTestActivity.class, new Intent().putExtra("ctbCode", "v-3m-1"));
		LinearLayout types = (LinearLayout) choose.findViewById(R.id.ll_choose_testtype);
		waitFor(() -> types.getChildCount() == 1);
		types.getChildAt(0).performClick();
		TestTypeActivity units = next(choose, TestTypeActivity.class);
		ListView unitList = (ListView) units.findViewById(android.R.id.list);
		waitFor(() -> unitList.getCount() == 2);
		assertEquals("第一单元：时、分、秒", rowText(unitList, 0));
		tapRow(unitList, 0);
		TestPagerTypeActivity papers = next(units, TestPagerTypeActivity.class);
		ListView paperList = (ListView) papers.findViewById(android.R.id.list);
		// Waits for a full first page of at least ten rows before scrolling to its end.
		waitFor(() -> paperList.getCount() >= 10);
		// scrolling to the last row loads the next page, which holds the eleventh paper
		paperList.setSelection(paperList.getCount() - 1);
		waitFor(() -> paperList.getCount() == 11);
		assertEquals("时、分、秒 练习卷9", rowText(paperList, 10));
		// a row of the first page still opens its own paper
		paperList.setSelection(0);
		// settle lets the list lay out its first rows again, so row() finds row 1 as an attached
		// child rather than building a detached view.
		settle();
		tapRow(paperList, 1);
		SelfTestActivity test = next(papers, SelfTestActivity.class);
		// Row 1 is the unit's second paper, whose first question has three options, unlike the
		// four of p-3m-1-a.
		waitFor(() -> options(test).getChildCount() == 3);
		assertEquals("时分秒单元测试二", text(test, R.id.tv_test_type));
		assertEquals("2时=（　）分", text(test, R.id.tv_stem).trim());
	}

	@Test
	public void timedTestSubmitsAndShowsScoreRingCellsAndRanking() {
		// p-3m-1-a is the four-question seed paper with a 20-minute limit that most tests here
		// use.
		SelfTestActivity test = launch(SelfTestActivity.class, new Intent().putExtra("testCode", "p-3m-1-a"));
		waitFor(() -> options(test).getChildCount() == 4);
		assertEquals("00:20", text(test, R.id.textView_moldtime));
		assertEquals("1/4", text(test, R.id.tv_test_position));
		// BBCA gets the first three right and the fourth wrong, and the score of 75, the one wrong
		// question and the cell colours below all follow from that.
		answer(test, "BBCA");
		CompleteTestActivity done = next(test, CompleteTestActivity.class);
		assertEquals("提交成功", text(done, R.id.activity_title));
		// CompleteTestActivity starts the result screen after a delay on the main looper, and
		// advancing looper time by two seconds fires it without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestResultActivity result = next(done, TestResultActivity.class);
		// Four questions on a 100-point paper with one wrong gives the score of 75.
		assertEquals("75", text(result, R.id.tv_hand_score));
		assertEquals("4道", text(result, R.id.tv_hand_common));
		assertEquals("1道", text(result, R.id.tv_hand_wrong));
		assertEquals("总分:100分", text(result, R.id.tv_hand_totalScore));
		assertEquals("目前全国排名第1位", text(result, R.id.tv_number));
		// the ring is cyan from 12 o'clock through 3 o'clock (75 %) and grey at half past ten
		Bitmap ring = draw(result.findViewById(R.id.ud_progress), 160, 160);
		// In a 160×160 bitmap, (153, 80) lies on the ring at mid-height of the right edge, the 3
		// o'clock point inside the filled 75 %.
		assertEquals(0xFF00BCD4, ring.getPixel(153, 80));
		// (28, 28) is up and to the left of the centre, on the 25 % that stays unfilled.
		assertEquals(0xFFE5E5E5, ring.getPixel(28, 28));
		GridView cells = (GridView) result.findViewById(R.id.gv_hand_analy);
		assertEquals(4, cells.getAdapter().getCount());
		// Cells are numbered from 1, so position 3 shows 4.
		assertEquals("4", ((TextView) cells.getAdapter().getView(3, null, cells)).getText().toString());
		// Each cell's colour comes from its GradientDrawable background: green for the first
		// answer, which was right, and red for the fourth, which was wrong.
		assertEquals(0xFF4CAF50, cellColour(cells, 0));
		assertEquals(0xFFF44336, cellColour(cells, 3));
		// The server received exactly one report, with the same score the screen shows.
		List<JsonObject> reports = server.reports(MY_CODE);
		assertEquals(1, reports.size());
		assertEquals(75, reports.get(0).get("userScore").getAsInt());
	}

	@Test
	public void timedTestKeepsAFailedSubmitForAnotherTryAndStopsItsClock() {
		// A controller is kept here, unlike with launch(), so the screen can be paused, stopped
		// and destroyed at the end.
		ActivityController<SelfTestActivity> screen = Robolectric.buildActivity(SelfTestActivity.class,
				new Intent().putExtra("testCode", "p-3m-1-a")).setup();
		SelfTestActivity test = screen.get();
		waitFor(() -> options(test).getChildCount() == 4);
		for (char pick : "BBC".toCharArray()) {
			options(test).getChildAt(pick - 'A').performClick();
		}
		// Three minutes of looper time pass on the countdown, taking 00:20 down to 00:17, and they
		// later become the time reported.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertEquals("00:17", text(test, R.id.textView_moldtime));
		// the network is down for the submit: the paper stays, its last question to answer again
		offline(() -> {
			options(test).getChildAt(0).performClick();
			// The fourth answer triggers the submit; with the servers unreachable it fails and
			// toasts instead of leaving the screen.
			waitFor(() -> "答案提交失败,请检查网络设置！".equals(toast()));
		});
		assertFalse(test.isFinishing());
		// The position stays at 4/4, so the same last question can be answered again.
		assertEquals("4/4", text(test, R.id.tv_test_position));
		answer(test, "A");
		// The retry with A succeeds and starts the completion screen; getNextStartedActivity
		// consumes that intent.
		assertEquals(CompleteTestActivity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
		// The application's fighting collection is empty once the submit has gone through.
		assertTrue(MyApplication.getInstance().fighting.isEmpty());
		JsonObject report = server.reports(MY_CODE).get(0);
		assertEquals(75, report.get("userScore").getAsInt());
		assertEquals(3, report.get("time").getAsInt()); // minutes taken, not the 20 allowed
		// the clock of a paper left behind shows no time-out dialog when its 20 minutes are up
		Dialog shown = ShadowDialog.getLatestDialog();
		// The latest dialog is remembered first; destroying the screen and then letting the full
		// 20 minutes pass must not show a newer one.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
		assertSame(shown, ShadowDialog.getLatestDialog());
	}

	@Test
	public void buyingTheReportPaysThroughWeChatThenOpensIt() {
		// Reaches the result screen through submit and the completion delay, leaving one report at
		// the server.
		TestResultActivity result = resultOf("p-3m-1-a", "BBCA");
		click(result, R.id.ll_tsreport);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("9.9元打赏即可查看分析报告，点击确定前去支付。", text(dialog, R.id.mydiolag_message));
		dialog.findViewById(R.id.mydiolag_positive).performClick();
		Intent toPay = shadowOf(result).getNextStartedActivity();
		assertEquals(PayReportActivity.class.getName(), toPay.getComponent().getClassName());
		// A controller again, so the return from WeChat can be simulated later with pause and
		// resume.
		ActivityController<PayReportActivity> payScreen = Robolectric.buildActivity(PayReportActivity.class, toPay).setup();
		PayReportActivity pay = payScreen.get();
		assertEquals("时分秒单元测试一学情诊断", text(pay, R.id.tv_cdname));
		click(pay, R.id.btn_pay);
		// With WeChat reported as not installed, the pay button toasts, creates no order and
		// starts no screen.
		assertEquals("没有安装微信", toast());
		assertTrue(server.orders().isEmpty());
		assertNull(shadowOf(pay).getNextStartedActivity());

		WXAPIFactory.setInstalledForTest(true);
		click(pay, R.id.btn_pay);
		waitFor(() -> server.orders().size() == 1);
		// The order's total_fee is in fen: 9.9 yuan × 100 = 990.
		assertEquals("990", server.orders().get(0).get("total_fee").getAsString());
		WXPayEntryActivity cancelled = next(pay, WXPayEntryActivity.class);
		// With the paid flag still false, the WeChat entry screen reports failure and starts
		// nothing further.
		assertEquals("支付失败", toast());
		assertNull(shadowOf(cancelled).getNextStartedActivity());
		payScreen.pause().resume(); // back from WeChat: the pay button works again

		WXAPIFactory.setPaidForTest(true);
		// The button must be enabled again after the resume, or the second attempt would not
		// count.
		assertTrue(pay.findViewById(R.id.btn_pay).isEnabled());
		click(pay, R.id.btn_pay);
		waitFor(() -> server.orders().size() == 2);
		// The app keeps the current order's outTradeNo in preferences; marking that order paid at
		// the server lets the entry screen go on to the success screen.
		String outTradeNo = PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "outTradeNo", "");
		assertTrue(server.markOrderPaid(outTradeNo));
		PaySucressActivity paid = next(next(pay, WXPayEntryActivity.class), PaySucressActivity.class);
		// its java.util.Timer starts the report after 3 s of real time
		waitFor(() -> shadowOf(paid).peekNextStartedActivity() != null);
		TestReportActivity report = next(paid, TestReportActivity.class);
		waitFor(() -> ((ViewGroup) report.findViewById(R.id.rl_kg)).getChildCount() == 2);
	}

	@Test
	public void reportDrawsOneBarPerMasteryEntry() {
		resultOf("p-3m-1-a", "BBCA");
		buy("p-3m-1-a");
		// The report id is read from the server's record so the report screen can be launched
		// directly.
		int reportId = server.reports(MY_CODE).get(0).get("reportId").getAsInt();
		TestReportActivity report = launch(TestReportActivity.class, new Intent().putExtra("reportId", reportId));
		ViewGroup labels = (ViewGroup) report.findViewById(R.id.rl_kg);
		waitFor(() -> labels.getChildCount() == 2);
		assertEquals("秒的认识", ((TextView) labels.getChildAt(0)).getText().toString());
		assertEquals("时间的计算", ((TextView) labels.getChildAt(1)).getText().toString());
		ListView errors = (ListView) report.findViewById(R.id.lv_test_report);
		assertEquals(2, errors.getCount());
		// bar 0 (bottom, green) is 时间的计算 at 50 %, bar 1 (yellow) is 秒的认识 at 100 %
		Bitmap chart = draw(report.findViewById(R.id.chart1), 400, 200);
		// Bar lengths are measured as the longest horizontal run of each exact bar colour in the
		// 400×200 drawing.
		int green = longestRun(chart, 0xFF2ECC71), yellow = longestRun(chart, 0xFFF1C40F);
		// 100 % must be over 100 px and 50 % about half of it: a yellow run of 300 px allows a
		// green run of 148 to 152 px.
		assertTrue(green + " / " + yellow, yellow > 100 && Math.abs(2 * green - yellow) <= 4);
		// No bar in this report uses the red colour.
		assertEquals(0, longestRun(chart, 0xFFE74C3C));
	}

	@Test
	public void myReportsListOnlyBoughtReports() {
		submit("p-3m-2-a", "AAA");
		// The paper was submitted but not bought, so the list stays empty and the app toasts that
		// there are no more reports.
		MyReportActivity empty = myReports();
		waitFor(() -> "暂无更多报告了".equals(toast()));
		assertEquals(0, ((ListView) empty.findViewById(R.id.lv_myreport)).getCount());
		click(empty, R.id.base_btn_right); // the empty list's right button still enters selection mode
		assertEquals("取消", text(empty, R.id.base_btn_right));

		// After the same paper is bought, its report appears as the only row.
		buy("p-3m-2-a");
		MyReportActivity mine = myReports();
		ListView list = (ListView) mine.findViewById(R.id.lv_myreport);
		waitFor(() -> list.getCount() == 1);
		tapRow(list, 0);
		TestReportActivity report = next(mine, TestReportActivity.class);
		// This report has three mastery labels.
		waitFor(() -> ((ViewGroup) report.findViewById(R.id.rl_kg)).getChildCount() == 3);
	}

	@Test
	public void myReportsPageOpenAndDelete() {
		submit("p-3m-3-a", "B");
		buy("p-3m-3-a");
		// Ten reports get bought: p-3m-3-a first, then the nine papers c to k.
		for (char c = 'c'; c <= 'k'; c++) {
			submit("p-3m-1-" + c, "B");
			buy("p-3m-1-" + c);
		}
		// A second submission of a paper already bought; the list later reaching 11 rows shows
		// that its report is listed too, newest first.
		submit("p-3m-1-c", "B");
		MyReportActivity mine = myReports();
		ListView list = (ListView) mine.findViewById(R.id.lv_myreport);
		waitFor(() -> list.getCount() == 10);
		// The newest report, the repeat of p-3m-1-c, heads the first page of ten.
		assertEquals("时分秒练习卷1", rowTitle(list, 0));
		// Dragging down the refresh layout loads the second page, which adds the oldest report,
		// p-3m-3-a, as the eleventh row.
		pullDown(mine.findViewById(R.id.refresh_view));
		waitFor(() -> list.getCount() == 11);
		assertEquals("测量单元测试", rowTitle(list, 10));

		tapRow(list, 0);
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals(TestReportActivity.class.getName(), open.getComponent().getClassName());
		// Outside selection mode a tap opens the report by its id, and row 0 is report 11, the
		// latest submission.
		assertEquals(11, open.getIntExtra("reportId", 0));

		click(mine, R.id.base_btn_right);
		// In selection mode taps mark rows instead of opening them; rows 0 and 2 hold reports 11
		// and 9.
		tapRow(list, 0);
		tapRow(list, 2);
		// The delete button shows the count of marked rows.
		assertEquals("删除(2)", text(mine, R.id.btn_del));
		click(mine, R.id.btn_del);
		waitFor(() -> "删除成功".equals(toast()));
		assertEquals(9, list.getCount());
		List<JsonObject> left = server.reports(MY_CODE);
		assertEquals(9, left.size());
		for (JsonObject r : left) {
			// Exactly the two marked reports are gone from the server.
			assertTrue(r.get("reportId").getAsInt() != 11 && r.get("reportId").getAsInt() != 9);
		}
	}

	// ---- helpers ----

	private static MyReportActivity myReports() {
		// Reaches My Reports through Home's mine tab, as a user would.
		HomeActivity home = launch(HomeActivity.class);
		click(home, R.id.rb_tab_mine);
		click(home, R.id.relativelayout_test_report);
		return next(home, MyReportActivity.class);
	}

	/** Buys the test's report on the pay screen: WeChat set paid, and the order marked paid at the server. */
	private static void buy(String testCode) {
		// Both flags stay set for the rest of the test, since only resetState clears them.
		WXAPIFactory.setInstalledForTest(true);
		WXAPIFactory.setPaidForTest(true);
		PayReportActivity pay = launch(PayReportActivity.class,
				new Intent().putExtra("testCode", testCode).putExtra("examName", testCode).putExtra("price", "9.9"));
		// The order count taken before the tap tells when the app's order request has reached the
		// server.
		int orders = server.orders().size();
		click(pay, R.id.btn_pay);
		waitFor(() -> server.orders().size() > orders);
		// The WeChat entry screen the pay screen asked for is never launched; marking the order
		// paid at the server is what the later report lists rely on.
		assertTrue(server.markOrderPaid(PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "outTradeNo", "")));
	}

	/** Takes the paper through the app's test screen, one option letter per question. */
	private static SelfTestActivity submit(String testCode, String picks) {
		SelfTestActivity test = launch(SelfTestActivity.class, new Intent().putExtra("testCode", testCode));
		// Any option being shown means the paper's first question has loaded.
		waitFor(() -> options(test).getChildCount() > 0);
		answer(test, picks);
		return test;
	}

	private static TestResultActivity resultOf(String testCode, String picks) {
		CompleteTestActivity done = next(submit(testCode, picks), CompleteTestActivity.class);
		// Two seconds of looper time fire the completion screen's delayed start of the result
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return next(done, TestResultActivity.class);
	}

	private static void answer(SelfTestActivity test, String picks) {
		for (char pick : picks.toCharArray()) {
			// Letters map to option rows by their offset from 'A', so 'C' clicks the third child;
			// each click answers the current question.
			options(test).getChildAt(pick - 'A').performClick();
		}
		// Returns once the last answer's submit has started the next screen; peek keeps the intent
		// for the caller's next().
		waitFor(() -> shadowOf(test).peekNextStartedActivity() != null);
	}

	private static ViewGroup options(Activity test) {
		return (ViewGroup) test.findViewById(R.id.lv_selt_options);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position) {
		// Attached children are indexed from the first visible row, so position 5 with row 3 first
		// on screen is child 2.
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		// A row scrolled off screen is built fresh by the adapter, which is enough for reading its
		// texts and for passing it to performItemClick.
		return child != null ? child : list.getAdapter().getView(position, null, list);
	}

	private static String rowText(ListView list, int position) {
		return ((TextView) row(list, position)).getText().toString();
	}

	private static String rowTitle(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.tv_item_title)).getText().toString();
	}

	private static void tapRow(ListView list, int position) {
		// The item id comes from the adapter, as ListView itself would supply it.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		settle();
	}

	private static int cellColour(GridView cells, int position) {
		// A fresh cell from the adapter, so the grid need not be laid out.
		View cell = cells.getAdapter().getView(position, null, cells);
		return ((GradientDrawable) cell.getBackground()).getColor().getDefaultColor();
	}

	private static Bitmap draw(View view, int width, int height) {
		// Exact measure specs and an explicit layout force the view to the given size, so the
		// pixel coordinates in the tests hold whatever the screen size.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		// ARGB_8888 keeps exact colours, which getPixel and longestRun compare for equality.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The longest row of pixels of exactly this colour. */
	private static int longestRun(Bitmap bitmap, int colour) {
		int best = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			int run = 0;
			for (int x = 0; x < bitmap.getWidth(); x++) {
				// A pixel of any other colour, antialiased edges included, resets the run, and
				// runs never carry from one row to the next.
				run = bitmap.getPixel(x, y) == colour ? run + 1 : 0;
				best = Math.max(best, run);
			}
		}
		return best;
	}

	/** A finger drags the list down by 400 px and lets go. */
	private static void pullDown(View layout) {
		long t = SystemClock.uptimeMillis();
		// All events share one time stamp, and the drag starts at y 50.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// Twenty moves, from y 70 to 450 in steps of 20, carry the finger 400 px down.
		for (int y = 70; y <= 450; y += 20) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// Lifting at y 450 ends the pull, and settle lets the load it triggered run.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 450, 0));
		settle();
	}
}
