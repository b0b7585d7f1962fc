/*
 * Drives PK rounds reached from the study-plan tab, against a server stub reset before each test.
 * war stores a knowledge path for the seeded user, opens the plan tab and enters the PK screen,
 * where a test picks a random or a recent opponent. play reads the latest round's question codes
 * from the stub and asks the server for each answer through the app's HTTP client. It clicks the
 * matching option so that every answer is right, then takes the result screen. The tests check the
 * score and win image, the order of recent opponents, the share toast, the analysis cells and
 * continuing into a new round.
 */
package com.valtetro.goodstudent.primary;

import static com.valtetro.goodstudent.primary.PlanTest.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valtetro.goodstudent.primary.bean.ExerciseEntity;
import com.valtetro.goodstudent.primary.ui.CompareResultActivity;
import com.valtetro.goodstudent.primary.ui.ExerciseInfoActivity;
import com.valtetro.goodstudent.primary.ui.HomeActivity;
import com.valtetro.goodstudent.primary.ui.MatchingRecentlyActivity;
import com.valtetro.goodstudent.primary.ui.WaittingActivity;
import com.valtetro.goodstudent.primary.ui.WarCasperActivity;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.HttpUtils;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** PK from the study-plan tab: random and recent opponents, the round, the result screen. */
public class PkTest extends AppTest {

	@Before
	public void resetServer() {
		// Clears rounds and users that earlier tests registered, so round counts and opponents
		// start from the seed.
		server.reset();
	}

	/** 小明 on the PK screen, reached from the study-plan tab. */
	private static WarCasperActivity war() throws Exception {
		// With a path already stored, the tab opens on it instead of asking for a knowledge point.
		PlanTest.storePath("13800000001");
		HomeActivity home = PlanTest.planTab("13800000001");
		click(home, R.id.layout_warXB);
		return next(home, WarCasperActivity.class);
	}

	/** Waits until the screen has started another one, then starts it. */
	private static <T extends Activity> T started(Activity from, Class<T> type) {
		// The next screen is started asynchronously, so the test waits for its intent before
		// starting it.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, type);
	}

	private static String answerOf(String questionCode) throws Exception {
		// Posts the question code and reads the "answer" field of the reply.
		String json = HttpUtils.doPost(Constant.POST_IP + "find/single-answer.json", "{\"code\":\"" + questionCode + "\"}");
		return JsonParser.parseString(json).getAsJsonObject().get("answer").getAsString();
	}

	/** Answers every question of the round rightly, then opens the result it leads to. */
	private static CompareResultActivity play(WaittingActivity pk) throws Exception {
		ListView options = (ListView) pk.findViewById(R.id.lv_options);
		waitFor(() -> options.getChildCount() > 0);
		List<JsonObject> rounds = server.pkRounds();
		// The last round recorded is the one this screen just started.
		JsonArray codes = rounds.get(rounds.size() - 1).getAsJsonArray("questions");
		for (int i = 0; i < codes.size(); i++) {
			// The position label reads "i/n", counting from 1.
			assertEquals((i + 1) + "/" + codes.size(), text(pk, R.id.tv_position));
			// The answer letter maps to an option row: 'A' is row 0 and 'C' is row 2.
			clickRow(options, answerOf(codes.get(i).getAsString()).charAt(0) - 'A');
		}
		// The last answer starts the result screen.
		return next(pk, CompareResultActivity.class);
	}

	@Test
	public void randomOpponentRoundShowsScoreAndWin() throws Exception {
		WarCasperActivity war = war();
		click(war, R.id.btn_random);
		WaittingActivity pk = started(war, WaittingActivity.class);
		assertEquals("小红", text(pk, R.id.tv_other_name));
		CompareResultActivity result = play(pk);

		// This test plays only one round, so it is at index 0.
		JsonObject round = server.pkRounds().get(0);
		// Counts the opponent's recorded answers that match the right answer.
		int other = 0;
		for (int i = 0; i < round.getAsJsonArray("questions").size(); i++) {
			String answer = answerOf(round.getAsJsonArray("questions").get(i).getAsString());
			if (answer.equals(round.getAsJsonArray("answers").get(i).getAsString())) {
				other++;
			}
		}
		// The score is mine, a dash, then the opponent's. Mine equals the question count because
		// play answers everything rightly. Example: 5 questions with 3 opponent hits gives "5-3".
		assertEquals(round.getAsJsonArray("questions").size() + "-" + other, text(result, R.id.tv_score));
		assertEquals("小红", text(result, R.id.tv_otherName));
		// all right, and faster than the opponent's recorded time: a win
		ImageView image = (ImageView) result.findViewById(R.id.iv_result);
		assertEquals(R.drawable.ic_win_bg, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void recentOpponentChosenOnMatchingScreen() throws Exception {
		// Registering a third user and posting a round between that user and the seeded one makes
		// the third user a recent opponent.
		String recent = PlanTest.register("13800000009");
		HttpUtils.doPost(Constant.POST_IP + "pk/get/questions.json",
				"{\"username\":\"13800000001\",\"matchUser\":\"" + recent + "\"}");
		WarCasperActivity war = war();
		click(war, R.id.btn_recent);
		MatchingRecentlyActivity matching = next(war, MatchingRecentlyActivity.class);
		AdapterView<?> list = (AdapterView<?>) matching.findViewById(R.id.hlv);
		// the light turns at least five seconds, then the animation is cancelled
		waitFor(() -> {
			// Each poll advances the main looper by one second until the animation gives way to
			// the list.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return list.getVisibility() == View.VISIBLE;
		});
		assertEquals(View.GONE, matching.findViewById(R.id.iv_light).getVisibility());
		assertNull(matching.findViewById(R.id.iv_light).getAnimation()); // else it is still drawn
		assertEquals(View.VISIBLE, matching.findViewById(R.id.btn_select).getVisibility());
		waitFor(() -> list.getChildCount() == 2);
		assertEquals(recent, text(list.getChildAt(0), R.id.tv_match_name)); // the last opponent first
		assertEquals("小红", text(list.getChildAt(1), R.id.tv_match_name));

		clickRow(list, 0);
		// The intent to the round carries PK_TYPE 1 when the opponent comes from the recent list.
		assertEquals(1, shadowOf(matching).peekNextStartedActivity().getIntExtra("PK_TYPE", 0));
		WaittingActivity pk = next(matching, WaittingActivity.class);
		assertEquals(recent, text(pk, R.id.tv_other_name));
		waitFor(() -> ((ListView) pk.findViewById(R.id.lv_options)).getChildCount() > 0);
	}

	@Test
	public void resultSharesOpensAnalysisAndContinues() throws Exception {
		// A third user exists, so continuing can match someone other than the first opponent.
		String third = PlanTest.register("13800000009");
		WarCasperActivity war = war();
		click(war, R.id.btn_random);
		CompareResultActivity result = play(started(war, WaittingActivity.class));

		click(result, R.id.btn_share);
		// Sharing without the WeChat client only shows a toast.
		assertEquals(result.getString(R.string.wechat_client_inavailable), toast());

		AdapterView<?> mine = (AdapterView<?>) result.findViewById(R.id.gv_mine_result);
		// One cell per question of the round.
		waitFor(() -> mine.getChildCount() == 5);
		clickRow(mine, 2);
		ExerciseInfoActivity info = next(result, ExerciseInfoActivity.class);
		ExerciseEntity asked = (ExerciseEntity) info.getIntent().getSerializableExtra("EXERCISE_ENTITY");
		// Cell 2 opens the round's third question. Because play answered it rightly, the selected
		// and right answers match.
		assertEquals(server.pkRounds().get(0).getAsJsonArray("questions").get(2).getAsString(), asked.getCode());
		assertEquals(asked.getAnswer(), text(info, R.id.tv_selected_answer));
		assertEquals(asked.getAnswer(), text(info, R.id.tv_right_answer));
		clickRow(mine, 1); // the second cell is titled by its position, not as a collection
		assertEquals("答案解析( 2 )", text(next(result, ExerciseInfoActivity.class), R.id.activity_title));

		click(result, R.id.btn_continue);
		WaittingActivity pk = started(result, WaittingActivity.class);
		assertEquals(third, text(pk, R.id.tv_other_name)); // a new opponent
		waitFor(() -> ((ListView) pk.findViewById(R.id.lv_options)).getChildCount() > 0);
		// Continuing starts a second round at the server.
		assertEquals(2, server.pkRounds().size());
	}
}
