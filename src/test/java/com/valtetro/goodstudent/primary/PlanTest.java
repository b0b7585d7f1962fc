package com.valtetro.goodstudent.primary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.bean.KnowledgeEntity;
import com.valtetro.goodstudent.primary.ui.ChartView;
import com.valtetro.goodstudent.primary.ui.ExerciseActivity;
import com.valtetro.goodstudent.primary.ui.HomeActivity;
import com.valtetro.goodstudent.primary.ui.RankinglistActivity;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.TimeUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The study-plan tab: the knowledge path, the week chart, practice from it, and the rankings. */
public class PlanTest extends AppTest {
	private static final long DAY = 24L * 3600 * 1000;

	@Before
	public void resetServer() {
		server.reset();
	}

	/** Logs in, opens home and switches to the study-plan tab. */
	static HomeActivity planTab(String mobile) throws Exception {
		return planTabScreen(mobile).get();
	}

	/** The same, as a controller, so that a test can leave home and come back. */
	static ActivityController<HomeActivity> planTabScreen(String mobile) throws Exception {
		loginAs(mobile, "123456");
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = screen.get();
		settle();
		click(home, R.id.rb_tab_error);
		waitFor(() -> home.findViewById(R.id.layout_warXB) != null);
		settle();
		return screen;
	}

	/** Waits for the dialog on top to be one showing that view. */
	private static Dialog dialogWith(int id) {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The user's stored path, as a pick in the tree dialog leaves it at the server. */
	static void storePath(String user) throws Exception {
		JSONObject body = new JSONObject();
		body.put("username", user);
		body.put("grade", "三年级");
		body.put("subject", "数学");
		body.put("parentKnowledge", "秒的认识");
		body.put("parentKnowledgeCode", "k-3m-1-1");
		body.put("knowledgePath", "时、分、秒@秒的认识");
		HttpUtils.doPost(Constant.POST_IP + "xbplan/myxbplan/getbyparentcode.json", body.toString());
	}

	/** A third user, registered at the server with the code it issued. */
	static String register(String mobile) throws Exception {
		HttpUtils.get(Constant.POST_IP + "userinfo/get/verifycode/" + mobile);
		HttpUtils.doPost(Constant.POST_IP + "userinfo/create", "{\"mobile\":\"" + mobile + "\",\"password\":\"123456\",\"verifyCode\":\""
				+ server.issuedCode(mobile) + "\"}");
		return mobile;
	}

	static void clickRow(AdapterView<?> list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		settle();
	}

	/** The position of the visible tree row with that name. */
	private static int row(ListView rows, String name) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (name.equals(text(rows.getChildAt(i), R.id.treetext))) {
				return rows.getFirstVisiblePosition() + i;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static ChartView chart(HomeActivity home) {
		ViewGroup layout = (ViewGroup) home.findViewById(R.id.layout_view);
		waitFor(() -> layout.getChildCount() > 0);
		return (ChartView) layout.getChildAt(0);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A horizontal swipe on the scroll view, over the given child (the chart). */
	private static void swipe(View scroll, View over, int dx) {
		int[] s = new int[2];
		int[] c = new int[2];
		scroll.getLocationInWindow(s);
		over.getLocationInWindow(c);
		int y = c[1] - s[1] + over.getHeight() / 2;
		int x = dx > 0 ? 10 : 10 - dx;
		touch(scroll, MotionEvent.ACTION_DOWN, x, y);
		touch(scroll, MotionEvent.ACTION_UP, x + dx, y);
		settle();
	}

	@Test
	public void planTabWithoutPathPicksKnowledgePointFromTree() throws Exception {
		HomeActivity home = planTab("13800000001");
		dialogWith(R.id.ll_selectKnowledge).findViewById(R.id.ll_selectKnowledge).performClick();
		Dialog tree = dialogWith(R.id.lv_content);
		ListView rows = (ListView) tree.findViewById(R.id.lv_content);
		assertEquals(3, rows.getAdapter().getCount());
		clickRow(rows, 0); // 时、分、秒 expands
		assertEquals(5, rows.getAdapter().getCount());
		clickRow(rows, row(rows, "秒的认识"));

		assertFalse(tree.isShowing());
		assertEquals("时、分、秒", text(home, R.id.tv_knowledge_selected));
		AdapterView<?> path = (AdapterView<?>) home.findViewById(R.id.hlv);
		waitFor(() -> path.getChildCount() == 1);
		assertEquals("> 秒的认识", ((TextView) path.getChildAt(0)).getText().toString());
		assertNotNull(chart(home));
		assertEquals("时、分、秒@秒的认识",
				server.knowledgePath("13800000001", "三年级", "数学").get("knowledgePath").getAsString());
	}

	@Test
	public void planChartSwipesWeekBackAndNotPastToday() throws Exception {
		storePath("13800000001");
		ActivityController<HomeActivity> screen = planTabScreen("13800000001");
		HomeActivity home = screen.get();
		chart(home);
		assertEquals("时、分、秒", text(home, R.id.tv_knowledge_selected)); // the stored path
		long now = System.currentTimeMillis();
		assertEquals(TimeUtil.getDate_MM_DD(now), text(home, R.id.data7));
		View scroll = home.findViewById(R.id.scrollview);
		swipe(scroll, chart(home), 280); // finger to the right: a week back
		assertEquals(TimeUtil.getDate_MM_DD(now - 7 * DAY), text(home, R.id.data7));
		assertEquals(TimeUtil.getDate_MM_DD(now - 13 * DAY), text(home, R.id.data1));

		// back from another screen (practice, say): this week again, and one swipe is one week back
		screen.pause().stop().restart().start().resume();
		waitFor(() -> TimeUtil.getDate_MM_DD(now).equals(text(home, R.id.data7)));
		swipe(scroll, chart(home), 280);
		assertEquals(TimeUtil.getDate_MM_DD(now - 7 * DAY), text(home, R.id.data7));

		swipe(scroll, chart(home), -280);
		swipe(scroll, chart(home), -280); // never past today
		assertEquals(TimeUtil.getDate_MM_DD(now), text(home, R.id.data7));
	}

	@Test
	public void planChartLightOpensPractice() throws Exception {
		storePath("13800000001");
		HomeActivity home = planTab("13800000001");
		ChartView chart = chart(home);
		// row 0 is 秒的认识, answered right (q-101) in the seed: a green light in that day's column
		String day = TimeUtil.getDate_MM_DD(server.answers("13800000001").get(0).get("time").getAsLong());
		int[] days = {R.id.data1, R.id.data2, R.id.data3, R.id.data4, R.id.data5, R.id.data6, R.id.data7};
		int column = 0;
		while (!day.equals(text(home, days[column]))) {
			column++;
		}
		touch(chart, MotionEvent.ACTION_DOWN, 150 + 73 * (column + 1), 40);

		Intent intent = shadowOf(home).peekNextStartedActivity();
		assertEquals(1, intent.getIntExtra("difficultyLevel", 0));
		assertEquals("k-3m-1-1", ((KnowledgeEntity) intent.getSerializableExtra("Knowledge")).getCode());
		ExerciseActivity practice = next(home, ExerciseActivity.class);
		waitFor(() -> text(practice, R.id.tv_stem).contains("1分等于多少秒"));
	}

	@Test
	public void rankingsListFriendsAndTopTenWithOwnRank() throws Exception {
		String mobile = register("13800000009");
		storePath(mobile);
		HomeActivity home = planTab(mobile);
		click(home, R.id.layout_top);
		RankinglistActivity ranking = next(home, RankinglistActivity.class);
		ListView list = (ListView) ranking.findViewById(R.id.listView_ranking_list);
		waitFor(() -> list.getChildCount() == 1 && !"--".equals(text(ranking, R.id.textView_all_pm)));
		// no right answers yet: last of the three users, first among friends (only oneself)
		assertEquals("3", text(ranking, R.id.textView_all_pm));
		assertEquals("1", text(ranking, R.id.textView_friend_pm));
		assertEquals(mobile, text(list.getChildAt(0), R.id.tv_rank_name));

		click(ranking, R.id.rb_ranking_all);
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("小明", text(list.getChildAt(0), R.id.tv_rank_name)); // 3 right answers
		assertEquals("30分", text(list.getChildAt(0), R.id.tv_rank_score));
		assertEquals("小红", text(list.getChildAt(1), R.id.tv_rank_name));
	}
}
