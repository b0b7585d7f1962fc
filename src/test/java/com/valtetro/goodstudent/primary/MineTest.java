/*
 * Drives the Mine tab and the screens it opens under Robolectric, against a server stub that each
 * test resets first. Each test logs in as the seeded user, opens home on the Mine tab and clicks
 * through the UI. It then checks both what is shown and what the stub stored: the profile, login
 * prompts while logged out, a grade and textbook change, an avatar upload, collections by subject
 * and answer history. The helpers at the end find and click list rows whether or not they are laid
 * out. Album answers the app's MediaStore image queries with one picture.
 */
package com.valtetro.goodstudent.primary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valtetro.goodstudent.primary.bean.ExerciseEntity;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;
import com.valtetro.goodstudent.primary.ui.ExerciseActivity;
import com.valtetro.goodstudent.primary.ui.ExerciseInfoActivity;
import com.valtetro.goodstudent.primary.ui.HistoryExerciseActivity;
import com.valtetro.goodstudent.primary.ui.HomeActivity;
import com.valtetro.goodstudent.primary.ui.LoginActivity;
import com.valtetro.goodstudent.primary.ui.ModifyBookTypeActivity;
import com.valtetro.goodstudent.primary.ui.MyCollectActivity;
import com.valtetro.goodstudent.primary.ui.SelectHeadActivity;
import com.valtetro.goodstudent.primary.ui.UserInfoActivity;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The Mine tab and the screens it opens: profile, user info, avatar, collections, history. */
public class MineTest extends AppTest {
	/**
	 * Mobile of the seeded user. The stub's user record, configs, collections, uploads and history
	 * are all looked up by it.
	 */
	static final String USER = "13800000001";

	@Before
	public void seed() {
		// Runs before every test, so uploads, configs and collections written by one test are gone
		// before the next one starts.
		server.reset();
	}

	@Test
	public void mineTabShowsTheLoggedInUser() throws Exception {
		loginAs(USER, "123456");
		HomeActivity home = mineTab();
		// Name and grade are joined by four spaces. With no avatar uploaded yet, the head keeps
		// the default drawable.
		assertEquals("小明    三年级", text(home, R.id.textView_fragment_login));
		ImageView head = (ImageView) home.findViewById(R.id.iv_headPortrait);
		assertEquals(R.drawable.ic_head_default, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void loggedOutTheMineItemsAndTheScanButtonAskForLogin() throws Exception {
		HomeActivity home = launch(HomeActivity.class);
		click(home, R.id.base_ib_right);
		// The scan button starts nothing by itself; it shows a prompt dialog, and only confirming
		// that dialog leads to login.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("未登录状态下不能进行扫描，请先进行登录！", ((TextView) prompt.findViewById(R.id.tv_content)).getText().toString());
		assertNull(shadowOf(home).peekNextStartedActivity());
		prompt.findViewById(R.id.btn_confirm).performClick();
		// started pops the intent it reads, so each later check in the loop below sees only the
		// intent from its own click.
		assertEquals(LoginActivity.class.getName(), started(home));
		click(home, R.id.rb_tab_mine);
		assertEquals(home.getString(R.string.mine_login_title), text(home, R.id.textView_fragment_login));
		// All three Mine entries must lead to login while logged out.
		for (int id : new int[] {R.id.iv_headPortrait, R.id.relativeLayout_mine_collect, R.id.relativelayout_mine_history}) {
			click(home, id);
			assertEquals(LoginActivity.class.getName(), started(home));
		}
	}

	@Test
	public void userInfoShowsTheProfileAndChangesGradeAndTextbook() throws Exception {
		loginAs(USER, "123456");
		HomeActivity home = mineTab();
		click(home, R.id.iv_headPortrait);
		UserInfoActivity info = next(home, UserInfoActivity.class);
		assertEquals("小明", text(info, R.id.tv_name));
		assertEquals(USER, text(info, R.id.tv_mobile));
		assertEquals("三年级", text(info, R.id.tv_grade));
		click(info, R.id.layout_grade);
		ModifyBookTypeActivity modify = next(info, ModifyBookTypeActivity.class);
		AdapterView<?> list = (AdapterView<?>) modify.findViewById(R.id.lv_content);
		// The same list view is clicked twice. After a grade is picked, the list is reloaded with
		// subjects, and a subject click opens the edition dialog.
		clickRow(list, 2); // 四年级
		clickRow(list, 0); // 数学
		// The edition dialog appears asynchronously, so the test waits for it to be showing before
		// reading its list.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		AdapterView<?> editions = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog);
		assertEquals("北师大版", editions.getAdapter().getItem(2));
		clickRow(editions, 2);
		assertEquals("保存", text(modify, R.id.base_btn_right));
		click(modify, R.id.base_btn_right);
		waitFor(modify::isFinishing);
		assertEquals("提交成功！", toast());
		// Saving has to update both the server record and the in-memory Constant.userInfo.
		assertEquals("g4", server.user(USER).get("gradeCode").getAsString());
		assertEquals("g4", Constant.userInfo.gradeCode);
		// The user may have several configs at the server. The check passes if any one of them
		// pairs g4 with the chosen edition's book type.
		boolean saved = false;
		for (JsonElement e : server.configs(USER)) {
			JsonObject c = e.getAsJsonObject();
			saved |= c.get("grade").getAsString().equals("g4") && c.get("bookType").getAsString().equals("a309b33cf2bc42b9b766098a2e11e2a3");
		}
		assertTrue(saved);
	}

	@Test
	public void changeAvatarUploadsTheAlbumImage() throws Exception {
		// A real 40x30 PNG is written to the app's files directory. Its bytes are compared with
		// the upload later, and its width with the shown avatar.
		File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "head.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", image);
		// Registered under MediaStore's "media" authority, so the app's image queries are answered
		// by Album's cursor.
		ShadowContentResolver.registerProviderInternal("media", new Album(image.getAbsolutePath()));
		loginAs(USER, "123456");
		HomeActivity home = mineTab();
		click(home, R.id.iv_headPortrait);
		UserInfoActivity info = next(home, UserInfoActivity.class);
		click(info, R.id.iv_head);
		SelectHeadActivity select = next(info, SelectHeadActivity.class);
		// Submitting without a pick only shows a toast and keeps the screen open.
		click(select, R.id.bt);
		assertEquals("您尚未选择头像！", toast());
		assertFalse(select.isFinishing());
		clickRow((AdapterView<?>) select.findViewById(R.id.gridview), 0);
		click(select, R.id.bt);
		waitFor(select::isFinishing);
		assertEquals("提交成功！", toast());
		// The upload is found by its key prefix. Stripping the bucket name leaves the object path
		// that the stub serves and stores as the image path.
		String key = server.uploadKeys().stream().filter(k -> k.startsWith("media-bucket/test/")).findFirst().orElseThrow();
		assertTrue(Arrays.equals(Files.readAllBytes(image.toPath()),
				server.upload("media-bucket", key.substring("media-bucket".length()))));
		// The in-memory profile and the server both hold the new image path.
		assertEquals(Constant.userInfo.imagePath, server.imagePath(USER));
		assertTrue(server.imagePath(USER).endsWith(key.substring("media-bucket".length())));
		// A freshly launched home loads the avatar from the server. A bitmap 40 pixels wide proves
		// the upload is shown, not the default drawable.
		HomeActivity again = mineTab();
		ImageView head = (ImageView) again.findViewById(R.id.iv_headPortrait);
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
		assertEquals(40, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void myCollectionsBrowseBySubjectOpenAndDelete() throws Exception {
		loginAs(USER, "123456");
		// A second subject config, so the collections screen has a second subject entry to switch
		// to.
		Stage_Grade_Service.getInstance().insertUserConfig("g3", "sub-chinese", BOOK_TYPE, "人教新课标版", 1);
		collect("k-3m-1-1", "秒的认识");
		// Changing the default subject between the two collect calls is what puts the two
		// collections under different subjects, as the list checks below expect.
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "default_subject_code", "sub-chinese");
		collect("k-3c-1-1", "形声字");
		HomeActivity home = mineTab();
		click(home, R.id.relativeLayout_mine_collect);
		MyCollectActivity collect = next(home, MyCollectActivity.class);
		AdapterView<?> list = (AdapterView<?>) collect.findViewById(R.id.lv_collections);
		// The first subject shows only its own single collection.
		waitFor(() -> list.getCount() == 1);
		assertTrue(rowText(list, 0).contains("1分等于多少秒？"));
		clickRow((AdapterView<?>) collect.findViewById(R.id.hlv), 1); // 语文
		waitFor(() -> rowText(list, 0).contains("清、晴、请"));
		clickRow(list, 0);
		waitFor(() -> shadowOf(collect).peekNextStartedActivity() != null);
		ExerciseInfoActivity detail = next(collect, ExerciseInfoActivity.class);
		assertEquals("收藏", text(detail, R.id.activity_title));
		assertTrue(text(detail, R.id.tv_stem).contains("清、晴、请"));
		// Pressing the right title button, then clicking a row, marks that row for btn_delete.
		click(collect, R.id.base_btn_right);
		clickRow(list, 0);
		click(collect, R.id.btn_delete);
		waitFor(() -> "删除成功".equals(toast()));
		assertEquals(0, list.getCount());
		// Only the deleted collection is gone from the server; the other subject's one, q-101,
		// remains.
		List<JsonObject> left = server.collections(USER);
		assertEquals(1, left.size());
		assertEquals("q-101", left.get(0).get("questionCode").getAsString());
		// back to 数学, then 语文 while the network is down: 数学's row is not left under 语文
		AdapterView<?> subjects = (AdapterView<?>) collect.findViewById(R.id.hlv);
		clickRow(subjects, 0);
		waitFor(() -> list.getCount() == 1);
		// With the network down, loading the other subject fails. The list must then be emptied
		// rather than keep the previous subject's row.
		offline(() -> {
			clickRow(subjects, 1);
			waitFor(() -> "网络加载数据失败".equals(toast()));
		});
		assertEquals(0, list.getCount());
	}

	@Test
	public void answerHistoryListsRightAndWrongAndOpensTheDetail() throws Exception {
		loginAs(USER, "123456");
		HomeActivity home = mineTab();
		click(home, R.id.relativelayout_mine_history);
		HistoryExerciseActivity history = next(home, HistoryExerciseActivity.class);
		AdapterView<?> list = (AdapterView<?>) history.findViewById(R.id.lv_history);
		waitFor(() -> list.getCount() == 3); // q-201, q-102, q-101
		assertTrue(rowText(list, 2).contains("1分等于多少秒？"));
		// Row 2 is the question answered rightly, so option 1 carries the right-answer marker.
		ExerciseInfoActivity detail = openHistoryRow(history, list, 2);
		assertEquals("做题历史", text(detail, R.id.activity_title));
		assertOption(detail, 1, R.drawable.ic_option_right);
		// The accuracy line is fetched after the detail opens, hence the wait.
		waitFor(() -> "该题：2人解答，2人答对，正确率为100%".equals(text(detail, R.id.tv_accuracy)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_radio).getVisibility());
		// The audio URL comes from the entity passed in the intent.
		String audio = ((ExerciseEntity) detail.getIntent().getSerializableExtra("EXERCISE_ENTITY")).getAudio();
		// Robolectric's MediaPlayer plays only a source it has been told the length of
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Tapping the radio layout starts playback and turns its label into the stop text.
		click(detail, R.id.layout_radio);
		assertEquals("停止", text(detail, R.id.tv_radio));
		// The bytes served at that URL must equal the stub file.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/placeholder.mp3")), new URL(audio).openStream().readAllBytes());

		// The wrong-answers filter leaves one entry.
		click(history, R.id.rb_error);
		waitFor(() -> list.getCount() == 1 && rowText(list, 0).contains("2时"));
		ExerciseInfoActivity wrong = openHistoryRow(history, list, 0);
		// For a wrong answer, the chosen option is marked wrong and the correct one right; the
		// selected answer reads A.
		assertOption(wrong, 0, R.drawable.ic_option_wrong);
		assertOption(wrong, 2, R.drawable.ic_option_right);
		assertEquals("A", text(wrong, R.id.tv_selected_answer));
		waitFor(() -> "该题：1人解答，0人答对，正确率为0%".equals(text(wrong, R.id.tv_accuracy)));
		// This question has no audio, so the radio row is hidden.
		assertEquals(View.GONE, wrong.findViewById(R.id.layout_radio).getVisibility());
	}

	// ---- helpers ----

	static HomeActivity mineTab() {
		// Launches a new home activity on each call, then switches it to the Mine tab.
		HomeActivity home = launch(HomeActivity.class);
		click(home, R.id.rb_tab_mine);
		return home;
	}

	/** Practises a knowledge point and taps the collect button on its first question. */
	static void collect(String knowledgeCode, String name) {
		// knowledge builds the intent, and setClass retargets it at ExerciseActivity.
		ExerciseActivity exercise = launch(ExerciseActivity.class,
				knowledge(knowledgeCode, name).setClass(RuntimeEnvironment.getApplication(), ExerciseActivity.class));
		// A non-empty position label means the first question has loaded, so there is something to
		// collect.
		waitFor(() -> ((TextView) exercise.findViewById(R.id.tv_position)).getText().length() > 0);
		click(exercise, R.id.btn_collect);
		// Waiting for the toast means the collection exists before the caller goes on.
		waitFor(() -> "收藏成功".equals(toast()));
	}

	static ExerciseInfoActivity openHistoryRow(Activity history, AdapterView<?> list, int position) {
		clickRow(list, position);
		// The detail screen is started after the row click asynchronously, so the test waits for
		// its intent.
		waitFor(() -> shadowOf(history).peekNextStartedActivity() != null);
		return next(history, ExerciseInfoActivity.class);
	}

	static void assertOption(Activity detail, int position, int drawable) {
		View row = row((AdapterView<?>) detail.findViewById(R.id.lv_options), position);
		Drawable background = row.findViewById(R.id.btn_option).getBackground();
		// Compares the resource id that the option button's background was created from.
		assertEquals(drawable, shadowOf(background).getCreatedFromResId());
	}

	/** The row as the list shows it (laid out child, else the adapter's view). */
	static View row(AdapterView<?> list, int position) {
		// Child indices count from the first visible position. A row that is off screen or not yet
		// laid out gives null, and the adapter builds a view for it instead. Example: position 2
		// with first visible 0 reads child 2.
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		return child != null ? child : list.getAdapter().getView(position, null, list);
	}

	static void clickRow(AdapterView<?> list, int position) {
		// Passes the adapter's real item id so listeners that use it get the true value; settle
		// then runs the work the click posted.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		settle();
	}

	static String rowText(AdapterView<?> list, int position) {
		// Returns "" past the end, so waitFor lambdas can poll a list that is still loading
		// without throwing.
		return list.getCount() <= position ? "" : ((TextView) row(list, position).findViewById(R.id.tv_item_title)).getText().toString();
	}

	/** The class of the activity the given one asked for. */
	static String started(Activity from) {
		// Throws if nothing was started, because getNextStartedActivity then returns null.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** The device's album: MediaStore's image table holding one picture. */
	static class Album extends ContentProvider {
		private final String path;

		Album(String path) {
			this.path = path;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The columns follow the caller's projection, and the one row fills only the DATA
			// column, by name.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.newRow().add(MediaStore.Images.Media.DATA, path);
			return cursor;
		}

		/**
		 * onCreate returning true marks the provider as loaded; the write operations do nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
