/*
 * Robolectric tests that drive the account screens through their views. They check the results in
 * preferences, the local stage and grade database, Constant's login fields and the test server's
 * stored passwords. Most tests wait for the reference-data flag before opening screens that need
 * it. Helpers type into fields, tap list rows by their visible text and wait for the latest
 * dialog, so the tests depend on the rows as shown and not on adapter positions.
 */
package com.valtetro.goodstudent.primary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.bean.GradeEntity;
import com.valtetro.goodstudent.primary.bean.StageEntity;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;
import com.valtetro.goodstudent.primary.ui.AmendAcitivity;
import com.valtetro.goodstudent.primary.ui.FindPassWordActivity;
import com.valtetro.goodstudent.primary.ui.HomeActivity;
import com.valtetro.goodstudent.primary.ui.LoginActivity;
import com.valtetro.goodstudent.primary.ui.MainActivity;
import com.valtetro.goodstudent.primary.ui.SelectTextbooksActivity;
import com.valtetro.goodstudent.primary.ui.SetActivity;
import com.valtetro.goodstudent.primary.ui.SignActivity;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Setup and account jobs: app start, auto-login, first-run choices, login, sign-up, forgotten and changed password. */
public class AccountTest extends AppTest {
	/**
	 * The mobile number of the existing account; registering with it is expected to be refused.
	 */
	private static final String XM = "13800000001";

	/** The app as it starts on a phone where an account was stored by an earlier login. */
	public static class StoredAccountApp extends FreshApp {
		@Override
		public void onCreate() {
			// Both keys are written before super.onCreate, so start-up code finds a stored account
			// and logs in without any screen.
			PreferenceUtils.setPrefString(this, "user_account", XM);
			PreferenceUtils.setPrefString(this, "user_psd", "123456");
			super.onCreate();
		}
	}

	private Context app;

	@Before
	public void fresh() {
		server.reset();
		// app is the Robolectric application, the context every preference read and write in these
		// tests uses.
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void appStartDownloadsReferenceDataAndSetsFirstRunSettings() {
		// grade_db_flag turning true marks the end of the start-up download, and only then do the
		// database checks below mean anything.
		waitFor(() -> PreferenceUtils.getPrefBoolean(app, "grade_db_flag", false));
		Stage_Grade_Service db = Stage_Grade_Service.getInstance();
		List<StageEntity> stages = db.getAllStage();
		assertEquals("小学", stages.get(0).getStageName());
		List<String> grades = new ArrayList<>();
		for (GradeEntity g : db.getGradeByStage(stages.get(0).getCode())) {
			grades.add(g.getGradeName());
		}
		assertEquals("[三年级, 四年级]", grades.toString());
		assertEquals(3, db.getAllSubject("g3").size());
		assertEquals("数学", db.getSubjectName("sub-math"));
		// These read false although the default passed is true, which shows that the first run
		// stored them.
		assertFalse(PreferenceUtils.getPrefBoolean(app, "app_first_used", true));
		assertFalse(PreferenceUtils.getPrefBoolean(app, "voice_remind", true));
		assertFalse(PreferenceUtils.getPrefBoolean(app, "video_wifi_use", true));
	}

	@Test
	@Config(application = StoredAccountApp.class)
	public void storedAccountLogsInAtStart() {
		waitFor(() -> Constant.userInfo != null);
		assertEquals("小明", Constant.userInfo.nickName);
		// The nickname and user code come from the login that ran while the application started.
		assertEquals("u-0001", Constant.userLogin.getUserInfo().getCode());
	}

	@Test
	public void chooseGradeShowsFirstStageGradesAndStoresChoice() {
		waitForReferenceData();
		MainActivity main = launch(MainActivity.class);
		// Tapping the grade row opens a dialog whose grid must list the first stage's grades in
		// order.
		click(main, R.id.rl_grade);
		AdapterView<?> grid = (AdapterView<?>) dialog().findViewById(R.id.gv_dialog);
		assertEquals("[三年级, 四年级]", rowTexts(grid).toString());
		pick(grid, "四年级");
		// Picking 四年级 stores its code g4 and shows its name on the main screen.
		assertEquals("g4", PreferenceUtils.getPrefString(app, "default_grade_code", ""));
		assertEquals("四年级", text(main, R.id.tv_grade));
	}

	@Test
	public void chooseTextbookPerSubjectEnablesStart() {
		waitForReferenceData();
		PreferenceUtils.setPrefString(app, "default_grade_code", "g3");
		// The controller is kept so the screen can be paused and resumed after the textbook
		// chooser closes.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		Button start = (Button) main.findViewById(R.id.btn_start);
		// With no textbook chosen, the start button shows the login_dis drawable.
		assertEquals(R.drawable.login_dis, shadowOf(start.getBackground()).getCreatedFromResId());
		click(main, R.id.rl_textBook);
		SelectTextbooksActivity select = next(main, SelectTextbooksActivity.class);
		AdapterView<?> subjects = (AdapterView<?>) select.findViewById(R.id.lv_textBooks);
		pick(subjects, "数学");
		pick((AdapterView<?>) dialog().findViewById(R.id.lv_dialog), "北师大版");
		pick(subjects, "英语");
		pick((AdapterView<?>) dialog().findViewById(R.id.lv_dialog), "冀教版");
		// A row joins the subject and the chosen version, so "英语 冀教版" shows that the choice
		// reached that row.
		assertTrue(rowTexts(subjects).toString(), rowTexts(subjects).contains("英语 冀教版"));
		click(select, R.id.base_btn_right);
		assertTrue(select.isFinishing());
		// Pausing and resuming puts the main screen through its lifecycle again before the button
		// background is checked once more.
		controller.pause().resume();
		assertEquals(R.drawable.btn_start_clicked, shadowOf(start.getBackground()).getCreatedFromResId());
		// The user config for g3 and sub-math must hold exactly this book type after the math
		// choice.
		assertEquals("a309b33cf2bc42b9b766098a2e11e2a3", Stage_Grade_Service.getInstance().getBookTypeWithConfig("g3", "sub-math"));
	}

	@Test
	public void startButtonOpensHome() {
		waitForReferenceData();
		PreferenceUtils.setPrefString(app, "default_grade_code", "g3");
		// One stored textbook choice for Chinese is enough for start to open Home with Chinese as
		// the default subject.
		Stage_Grade_Service.getInstance().insertUserConfig("g3", "sub-chinese", BOOK_TYPE, "人教新课标版", 1);
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.btn_start);
		HomeActivity home = next(main, HomeActivity.class);
		// The main screen finishes as Home opens.
		assertTrue(main.isFinishing());
		assertEquals("sub-chinese", PreferenceUtils.getPrefString(app, "default_subject_code", ""));
		assertEquals("语文", text(home, R.id.base_btn_subject));
	}

	@Test
	public void loginRunsConfigSyncAndWrongPasswordFails() {
		waitForReferenceData();
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.hasAccount);
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.editText_login_user, XM);
		type(login, R.id.editText_login_pro, "654321");
		click(login, R.id.imageView_login);
		// The wrong password must end in the failure toast, with no login result kept.
		waitFor(() -> "登录失败".equals(toast()));
		assertNull(Constant.userLogin);
		// Typing replaces the field text, so the same login screen is used for the second try.
		type(login, R.id.editText_login_pro, "123456");
		click(login, R.id.imageView_login);
		waitFor(() -> Constant.userInfo != null);
		assertEquals("小明", Constant.userInfo.nickName);
		assertTrue(login.isFinishing());
		// the first login takes the grade and subject of the textbooks kept at the server
		assertEquals("g3", PreferenceUtils.getPrefString(app, "default_grade_code", ""));
		assertTrue(Stage_Grade_Service.getInstance().SelectedBookType_Grade("g3"));
	}

	@Test
	public void registerWithIssuedCode() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.textView_login_sign);
		SignActivity sign = next(login, SignActivity.class);
		String mobile = "13900000009";
		signUp(sign, mobile, null, "abc123");
		waitFor(() -> "注册成功".equals(toast()));
		assertTrue(sign.isFinishing());
		// The server now holds the new account with the password typed on the form.
		assertEquals("abc123", server.password(mobile));
	}

	@Test
	public void registerRefusesWrongCodeAndRegisteredMobile() {
		SignActivity sign = launch(SignActivity.class);
		// "000000x" cannot match any issued code; the second attempt then reuses XM, which is
		// already registered.
		signUp(sign, "13900000008", "000000x", "abc123");
		waitFor(() -> "验证码输入错误，请重新输入".equals(toast()));
		signUp(sign, XM, null, "abc123");
		waitFor(() -> "该手机号已注册".equals(toast()));
		// Neither attempt created or changed an account, and the screen stays open for another
		// try.
		assertNull(server.password("13900000008"));
		assertEquals("123456", server.password(XM));
		assertFalse(sign.isFinishing());
	}

	@Test
	public void resetForgottenPasswordThenLogIn() {
		waitForReferenceData();
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.editText_login_user, XM);
		click(login, R.id.textView_login_pro);
		FindPassWordActivity find = next(login, FindPassWordActivity.class);
		// The account typed on the login screen is carried over into the reset screen's phone
		// field.
		assertEquals(XM, text(find, R.id.editText_change_phone));
		click(find, R.id.btn_authCode);
		waitFor(() -> "验证码获取成功".equals(toast()));
		type(find, R.id.editText_change_verify, server.issuedCode(XM));
		type(find, R.id.editText_new_pass, "654321");
		click(find, R.id.imageView_change_ok);
		waitFor(() -> "密码修改成功".equals(toast()));
		assertTrue(find.isFinishing());
		assertEquals("654321", server.password(XM));
		// Logging in with the account that LoginActivity fills in must succeed against the changed
		// password.
		logInWithStoredAccount();
	}

	@Test
	public void changePasswordFromSettings() throws Exception {
		// The settings screen changes the password of the current user, so the test logs in as XM
		// first.
		loginAs(XM, "123456");
		SetActivity set = launch(SetActivity.class);
		click(set, R.id.relativeLayout_set_amend);
		AmendAcitivity amend = next(set, AmendAcitivity.class);
		// A wrong old password must fail and leave the server password at 123456.
		type(amend, R.id.editText_old_pass, "111111");
		type(amend, R.id.editText_new_pass, "999999");
		type(amend, R.id.editText_repeat_pass, "999999");
		click(amend, R.id.btn_amend_ok);
		waitFor(() -> "密码修改失败".equals(toast()));
		assertEquals("123456", server.password(XM));
		type(amend, R.id.editText_old_pass, "123456");
		click(amend, R.id.btn_amend_ok);
		waitFor(() -> "密码修改成功".equals(toast()));
		assertTrue(amend.isFinishing());
		assertEquals("999999", server.password(XM));
		// Clearing both fields makes the following wait see a new login, not the earlier one.
		Constant.userLogin = null;
		Constant.userInfo = null;
		logInWithStoredAccount();
	}

	/** LoginActivity fills in the stored account; logging in with it must fill Constant.userInfo. */
	private static void logInWithStoredAccount() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.imageView_login);
		waitFor(() -> Constant.userInfo != null);
		// The mobile number shows that the login was for XM.
		assertEquals(XM, Constant.userInfo.mobile);
	}

	/** Fills the sign-up form; a null code means the code the server issues for the tap on 获取验证码. */
	private static void signUp(SignActivity sign, String mobile, String code, String password) {
		type(sign, R.id.editText_sign_phonenum, mobile);
		click(sign, R.id.btn_authCode);
		waitFor(() -> "验证码获取成功".equals(toast()));
		type(sign, R.id.editText_sign_verify, code == null ? server.issuedCode(mobile) : code);
		type(sign, R.id.editText_sign_pro, password);
		((CheckBox) sign.findViewById(R.id.checkBox_sign)).setChecked(true);
		// The agreement box was ticked just before, so the submit tap is not refused because of
		// it.
		click(sign, R.id.imageView_sign_suc);
	}

	private void waitForReferenceData() {
		waitFor(() -> PreferenceUtils.getPrefBoolean(app, "grade_db_flag", false));
	}

	private static Dialog dialog() {
		// Waits until the newest dialog is showing, so a dialog that was dismissed earlier is
		// never returned.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The texts of each shown row, joined with spaces. */
	private static List<String> rowTexts(AdapterView<?> list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only attached children are read, so rows scrolled out of view are left out.
			rows.add(texts(list.getChildAt(i)).trim());
		}
		return rows;
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			// Each TextView adds a trailing space, so nested texts join as "英语 冀教版 " before the
			// row is trimmed.
			return ((TextView) view).getText() + " ";
		}
		StringBuilder out = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** Taps the shown row that holds the text. */
	private static void pick(AdapterView<?> list, String text) {
		List<String> rows = rowTexts(list);
		for (int i = 0; i < rows.size(); i++) {
			// Padding both sides with spaces matches whole words only: 数学 does not match a row
			// that reads 数学拓展.
			if ((" " + rows.get(i) + " ").contains(" " + text + " ")) {
				// Child index i counts from the first visible row, so the adapter position adds
				// getFirstVisiblePosition.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				settle();
				return;
			}
		}
		// A text that is not found fails the test and lists the rows that were shown.
		throw new AssertionError(text + " not in " + rows);
	}
}
