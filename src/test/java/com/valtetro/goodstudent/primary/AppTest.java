package com.valtetro.goodstudent.primary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valtetro.goodstudent.primary.bean.KnowledgeEntity;
import com.valtetro.goodstudent.primary.db.SQLiteOpenHelper;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.LoginTask;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Shared set-up: the stub server runs before the app starts, and the app's statics start empty. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTest.FreshApp.class)
public abstract class AppTest {
	/**
	 * The app with a fresh database: the app's SQLiteOpenHelper singleton outlives a Robolectric
	 * test and would keep the previous test's application and database file.
	 */
	public static class FreshApp extends MyApplication {
		@Override
		public void onCreate() {
			ReflectionHelpers.setStaticField(SQLiteOpenHelper.class, "instance", null);
			super.onCreate();
		}
	}

	/** The seed's textbook edition that the tutor tab's combat test accepts. */
	public static final String BOOK_TYPE = "170a286029b24ed78626c5203fc1c816";

	protected static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start();
	}

	@Before
	public void resetState() {
		Constant.userLogin = null;
		Constant.userInfo = null;
		WXAPIFactory.setInstalledForTest(false);
		WXAPIFactory.setPaidForTest(false);
	}

	/** Runs the main looper, with real time for the AsyncTasks, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets background work finish and the main looper run what it posted. */
	public static void settle() {
		long end = System.currentTimeMillis() + 400;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	public static <T extends Activity> T launch(Class<T> type) {
		return launch(type, null);
	}

	/** Starts the activity that the given one asked for, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + ", got " + intent);
		}
		return launch(expected, intent);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		settle();
	}

	/** The state a user reaches through the first-run screens: grade 3 with a maths textbook saved. */
	public static void firstRun() {
		waitFor(() -> Stage_Grade_Service.getInstance().getGradeName("g3") != null);
		Context app = RuntimeEnvironment.getApplication();
		PreferenceUtils.setPrefString(app, "default_grade_code", "g3");
		PreferenceUtils.setPrefString(app, "default_subject_code", "sub-math");
		Stage_Grade_Service.getInstance().insertUserConfig("g3", "sub-math", BOOK_TYPE, "人教新课标版", 1);
	}

	/** The first-run state, then the app's own login chain for a seed user. */
	public static void loginAs(String mobile, String password) throws Exception {
		firstRun();
		JSONObject body = new JSONObject();
		body.put("userName", mobile);
		body.put("password", password);
		new LoginTask(RuntimeEnvironment.getApplication()).execute(body.toString(), mobile, password);
		waitFor(() -> Constant.userInfo != null);
	}

	/** An intent carrying a knowledge point, as the screens that open a point's video or practice send it. */
	public static Intent knowledge(String code, String name) {
		KnowledgeEntity knowledge = new KnowledgeEntity();
		knowledge.setCode(code);
		knowledge.setName(name);
		return new Intent().putExtra("Knowledge", knowledge);
	}

	/** Runs the step while the app's servers cannot be reached (nothing listens on port 1). */
	public static void offline(Runnable step) {
		String api = Constant.POST_IP, fight = Constant.FIGHT_IP;
		Constant.POST_IP = "http://127.0.0.1:1/api/";
		Constant.FIGHT_IP = "http://127.0.0.1:1/fight/";
		try {
			step.run();
		} finally {
			Constant.POST_IP = api;
			Constant.FIGHT_IP = fight;
		}
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
