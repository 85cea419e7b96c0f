/*
 * Plays whole game rounds through the real activities under Robolectric, from the home page's star
 * to the end screens and back home. The helpers wrap Screens' polling: on waits for a screen
 * class, tap and touch wait until a view is shown before clicking it, and card finds a person's
 * GirlsItemView by member id. Several tests first move the round forward through GameLib
 * (startGame, gameCheckLove, gameOver, tickets, tools). They then hand it to the app with
 * setGameInfo before launching a later screen. The sounds counter and the saved helper let tests
 * check audio and the rows the end screens write to game.db.
 */
package com.lanbelia.sincere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanbelia.sincere.activity.ExpandSeatActivity;
import com.lanbelia.sincere.activity.GameBeginSplash1;
import com.lanbelia.sincere.activity.GameBeginSplash2;
import com.lanbelia.sincere.activity.GameCheckGirlActivity;
import com.lanbelia.sincere.activity.GameCheckGirlConfirmSplash;
import com.lanbelia.sincere.activity.GameCheckGirlSplash;
import com.lanbelia.sincere.activity.GameFailureSplash;
import com.lanbelia.sincere.activity.GameFinalChooseOneActivity;
import com.lanbelia.sincere.activity.GameFinalChooseSplash;
import com.lanbelia.sincere.activity.GameFinalChooseThreeActivity;
import com.lanbelia.sincere.activity.GameFinalChooseTwoActivity;
import com.lanbelia.sincere.activity.GameGirlsLightActivity;
import com.lanbelia.sincere.activity.GameGirlsLightSplash;
import com.lanbelia.sincere.activity.GameGirlsOnActivity;
import com.lanbelia.sincere.activity.GameGirlsQuestionActivity;
import com.lanbelia.sincere.activity.GameGirlsQuestionSplash;
import com.lanbelia.sincere.activity.GameOffLightOneActivity;
import com.lanbelia.sincere.activity.GameOffLightSplash;
import com.lanbelia.sincere.activity.GameQuestionResultSplash;
import com.lanbelia.sincere.activity.GameSendMessageActivity;
import com.lanbelia.sincere.activity.GameSuccessSplash;
import com.lanbelia.sincere.activity.HomePageActivity;
import com.lanbelia.sincere.activity.MessageActivity;
import com.lanbelia.sincere.activity.PersonInfoDetailActivity;
import com.lanbelia.sincere.entity.Encourage;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.entity.LoginUser;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.storage.DBUtil;
import com.lanbelia.sincere.storage.GameDB;
import com.lanbelia.sincere.view.GirlsItemView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A game round from the home page's star to its end screen and back home, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameRoundTest extends StandInCase {
	/**
	 * Counts MediaPlayer objects created during a test; tests compare it before and after a step
	 * to tell whether a sound was started.
	 */
	private int sounds;

	@Before
	public void setUp() throws Exception {
		// The screens animate for about a minute of their own clock: draw a frame every 50 ms.
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(50));
		// Every MediaPlayer made while the test runs increments sounds, so a step that starts no
		// sound leaves the count unchanged.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				sounds++;
			}
		});
	}

	/** The player saved as the device's login, on the home page once it has logged in. */
	private void home(String email) throws Exception {
		// Dropping the GameLib session and saving the login makes the home page log in by itself.
		// The wait ends only when both the game info and its myInfo are set.
		lib().unregister(app);
		DBUtil.addLoginUser(app, new LoginUser(email, "pw"));
		Screens.launch(HomePageActivity.class, null);
		Screens.until(() -> app.getGameInfo() != null && app.getGameInfo().myInfo != null);
	}

	/** Logs in through GameLib (a player made by Screens.player has no session). */
	private void login(String email) throws Exception {
		assertEquals("suc", lib().login(email, "pw").result);
	}

	private static Activity on(final Class<? extends Activity> cls) throws Exception {
		// Polls until the front activity is an instance of cls and returns it, so subclasses match
		// too.
		return Screens.until(() -> cls.isInstance(Screens.front()));
	}

	/** Waits until the view is shown and takes taps, then taps it. */
	private static void tap(final int id) throws Exception {
		// The click is held back until the view exists, is shown and is clickable. It is then
		// looked up again on whatever activity is in front at that moment.
		Screens.until(() -> {
			View v = Screens.front().findViewById(id);
			return v != null && v.isShown() && v.isClickable();
		});
		Screens.front().findViewById(id).performClick();
	}

	/** Waits for a splash's touch hint, then taps its screen. */
	private static void touch(int root) throws Exception {
		// The touch hint showing is the sign that the splash takes taps; the click itself goes to
		// the given root layout, not to the hint.
		Screens.until(() -> Screens.front().findViewById(R.id.game_begin_imageView_touch).isShown());
		Screens.front().findViewById(root).performClick();
	}

	private static void dialogOk(int id) {
		// Acts on the most recent dialog only, so the step that opens the intended dialog must
		// come first.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_textView_message)).getText()
				.toString();
	}

	/** The person's card on the front screen. */
	private static View card(String memberId) {
		return find(Screens.front().getWindow().getDecorView(), memberId);
	}

	private static View find(View v, String memberId) {
		// Depth-first search: a GirlsItemView whose PersonInfo tag has the id matches, and
		// otherwise the children are searched in order and the first hit wins. It returns null
		// when nothing matches, so card(id).isShown() would then throw.
		if (v instanceof GirlsItemView && ((PersonInfo) v.getTag()).member_id.equals(memberId)) {
			return v;
		}
		// The instanceof test in the loop condition ends the loop at once for a view that is not a
		// ViewGroup.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), memberId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * From the home page's star through the opening splashes, the 24 people and the heart pick (a
	 * person lit at the start, or one who is not) to the light-off screen; returns the heart's id.
	 */
	private String toLightOff(boolean litHeart) throws Exception {
		// The star opens the first opening splash.
		tap(R.id.homepage_layout_star);
		on(GameBeginSplash1.class);
		// The game screens' banner takes turns: an advert from the server, then a tip.
		Screens.until(() -> Screens.front().findViewById(R.id.imageview_adv).isShown()
				&& ((ImageView) Screens.front().findViewById(R.id.imageview_adv)).getDrawable() != null);
		touch(R.id.game_begin_layout_root1);
		on(GameBeginSplash2.class);
		Screens.until(() -> Screens.front().findViewById(R.id.textview_hint).isShown());
		// On the second splash the tip has taken the banner's turn, so the advert image must be
		// hidden.
		assertFalse(Screens.front().findViewById(R.id.imageview_adv).isShown());
		touch(R.id.game_begin_layout_root2);
		on(GameGirlsOnActivity.class);
		// The board shows, gives way to the check splash, and comes back for the pick; each on
		// call waits for its screen in turn.
		on(GameCheckGirlSplash.class);
		touch(R.id.game_begin_layout_root2);
		on(GameGirlsOnActivity.class);
		// 24 women with photos, eight to each of the three pages.
		GameInfo round = app.getGameInfo();
		assertEquals(24, round.person24.size());
		assertEquals(3, ((ViewGroup) Screens.front().findViewById(R.id.girls_on_viewflow)).getChildCount());
		for (PersonInfo p : round.person24) {
			// Each of the 24 has u_sex "0" and an http photo URL, and must have a card that is
			// found and shown.
			assertTrue(p.u_sex.equals("0") && p.picUrlMM.startsWith("http://") && card(p.member_id).isShown());
		}
		String heart = null;
		// Takes the first person in person24 order whose lit state equals litHeart. For example,
		// with litHeart true it takes the first one also found in keepLightList.
		for (PersonInfo p : round.person24) {
			if (heart == null && round.keepLightList.contains(p.member_id) == litHeart) {
				heart = p.member_id;
			}
		}
		// Tapping the card, then ok on the check screen and on the confirm splash, makes that
		// person the heart, which getHeartgirl confirms.
		card(heart).performClick();
		on(GameCheckGirlActivity.class);
		tap(R.id.girls_info_layout_ok);
		on(GameCheckGirlConfirmSplash.class);
		tap(R.id.confirm_girls_button_ok);
		on(GameGirlsLightSplash.class);
		assertEquals(heart, round.getHeartgirl().member_id);
		touch(R.id.game_begin_layout_root2);
		on(GameGirlsLightActivity.class);
		return heart;
	}

	/** The rows of the last round that the end screens saved, in a table of game.db. */
	private int saved(String table) {
		// Counts all rows of the person table, or of the encourage table for any other name. It
		// closes the cursor and the database before returning.
		GameDB db = new GameDB(app).open();
		Cursor c = table.equals("person") ? db.getPerson(null, null, null, null, null, null)
				: db.getEncourage(null, null, null, null, null, null);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	@Test
	public void aRoundEndsHoldingHandsThenANoteAndTheRewardsThenHome() throws Exception {
		// Screens.player makes a player from the two arguments and returns its email; home then
		// logs it in through the home page.
		String email = Screens.player("1", "小明");
		home(email);
		String heart = toLightOff(true);
		// The lights go off without a sound while the game menu's sound is off.
		tap(R.id.game_menu_button_open);
		tap(R.id.game_menu_toggleButton_sound);
		// The count is taken with the sound off, so equality after the splash shows that the
		// light-off started no player. The toggle is then switched back on.
		int before = sounds;
		on(GameGirlsQuestionSplash.class);
		assertEquals(before, sounds);
		tap(R.id.game_menu_button_open);
		tap(R.id.game_menu_toggleButton_sound);
		touch(R.id.game_begin_layout_root2);

		// Two lit people ask a question each: a wrong answer (not about the heart) turns that light off.
		String wrong = null;
		// Two question screens in turn. The first asked person who is not the heart gets a wrong
		// answer, and everyone after gets the right one. For example, if the heart is asked first
		// it is answered right and the second person is answered wrong.
		for (int i = 0; i < 2; i++) {
			on(GameGirlsQuestionActivity.class);
			PersonInfo asked = (PersonInfo) Screens.front().getIntent().getSerializableExtra("girl");
			// The right answer is stored in keepLightquestion by the asked person's id and
			// compared as text with the radio buttons' ids.
			String answer = app.getGameInfo().keepLightquestion.get(asked.member_id).answer;
			boolean right = wrong != null || asked.member_id.equals(heart);
			if (!right) {
				wrong = asked.member_id;
			}
			// Ok with nothing chosen must bring up the prompt dialog; it is dismissed before an
			// answer is checked.
			tap(R.id.girls_question_button_ok);
			assertEquals("请选择您的答案！", dialogText());
			dialogOk(R.id.dialog_message_button_ok);
			RadioGroup group = (RadioGroup) Screens.front().findViewById(R.id.girls_question_radioGroup);
			for (int k = 0; k < group.getChildCount(); k++) {
				// When right, this checks the button whose id is the answer. Otherwise it checks
				// every other button in turn, so the last non-matching one stays checked.
				if (String.valueOf(group.getChildAt(k).getId()).equals(answer) == right) {
					group.check(group.getChildAt(k).getId());
				}
			}
			tap(R.id.girls_question_button_ok);
			on(GameQuestionResultSplash.class);
			touch(R.id.answer_result_splash_layout_root);
			on(GameGirlsLightActivity.class);
		}
		// Four are still lit: the player turns lights off down to two (the heart's cannot be).
		on(GameOffLightSplash.class);
		// The wrong-answered id must be gone from keepLightList.
		assertFalse(app.getGameInfo().keepLightList.contains(wrong));
		assertEquals(4, app.getGameInfo().keepLightList.size());
		touch(R.id.answer_result_splash_layout_root);
		on(GameGirlsLightActivity.class);
		// The heart's own card opens the light-off screen without its ok control shown; close
		// leaves that screen.
		card(heart).performClick();
		on(GameOffLightOneActivity.class);
		assertFalse(Screens.front().findViewById(R.id.men_light_layout_ok).isShown());
		tap(R.id.men_light_button_close);
		// Each pass turns off the first lit id that is not the heart: index 0, or index 1 when the
		// heart sits at 0. Four lit means two passes, leaving two. The wait lets the screen close
		// before the list is read again.
		while (app.getGameInfo().keepLightList.size() > 2) {
			String off = app.getGameInfo().keepLightList.get(app.getGameInfo().keepLightList.indexOf(heart) == 0 ? 1 : 0);
			on(GameGirlsLightActivity.class);
			card(off).performClick();
			on(GameOffLightOneActivity.class);
			tap(R.id.men_light_layout_ok);
			Screens.until(() -> !(Screens.front() instanceof GameOffLightOneActivity));
		}

		// The final choice between the two: a card shows the person's profile, then hands are held.
		on(GameFinalChooseSplash.class);
		touch(R.id.game_begin_layout_root2);
		on(GameFinalChooseTwoActivity.class);
		((ViewGroup) Screens.front().findViewById(R.id.final_two_layout_left)).getChildAt(0).performClick();
		on(PersonInfoDetailActivity.class);
		assertTrue(Screens.texts().contains(app.getGameInfo().getHeartgirl().u_name));
		tap(R.id.person_detail_button_close);
		on(GameFinalChooseTwoActivity.class);
		tap(R.id.final_two_button_ok_left);
		on(GameSendMessageActivity.class);
		// The note screen's title must name the partner returned by getHandgirl.
		String partner = app.getGameInfo().getHandgirl().u_name;
		assertTrue(Screens.texts().contains("给" + partner + "发纸条"));
		// Sending an empty note must bring up the prompt; the text is entered only after it is
		// dismissed.
		tap(R.id.game_message_button_send);
		assertEquals("请输入你要说的话！", dialogText());
		dialogOk(R.id.dialog_message_button_ok);
		((EditText) Screens.front().findViewById(R.id.game_message_editText_content)).setText("你好，很高兴认识你");
		tap(R.id.game_message_button_send);

		on(GameSuccessSplash.class);
		Screens.until(() -> Screens.front().findViewById(R.id.game_success_layout_button).isShown());
		// Sums getMsg over the app's Encourage list while it still has entries; the total view
		// must show that sum.
		int total = 0;
		for (Encourage e : app.getEncourageList()) {
			total += e.getMsg;
		}
		assertTrue(Screens.texts().contains("牵手成功 | 500金币"));
		assertEquals(String.valueOf(total), ((TextView) Screens.front().findViewById(R.id.game_success_textView_total)).getText());
		// The note to the partner opens from the end screen (a back pressed at once changes nothing);
		// back from it is the home page.
		tap(R.id.game_success_button_message);
		Screens.front().onBackPressed();
		on(MessageActivity.class);
		// The end screen has now written all 24 people and some encourage rows to game.db and
		// emptied the app's encourage list.
		assertEquals(24, saved("person"));
		assertTrue(saved("encourage") > 0);
		assertEquals(0, app.getEncourageList().size());
		Screens.until(() -> Screens.texts().contains("你好，很高兴认识你"));
		tap(R.id.message_button_back);
		on(HomePageActivity.class);
		Screens.until(() -> app.getGameInfo() != null && app.getGameInfo().myInfo != null);
		// After the round the home page shows one ticket. A GameLib login is made before
		// getHandInfoBox, which reports maxCount "1", and sounds show that audio played once the
		// toggle was back on.
		assertEquals("1张", ((TextView) Screens.front().findViewById(R.id.homepage_textView_ticketNum)).getText().toString());
		login(email);
		assertEquals("1", lib().getHandInfoBox("1", "10").maxCount);
		assertTrue(sounds > before);
	}

	@Test
	public void aRoundWhoseHeartStayedDarkEndsRefusedThenHome() throws Exception {
		String email = Screens.player("1", "小刚");
		// The first round (five lit) is left at once; the second has two lit.
		login(email);
		// Step "2" and gameOver spend a round through GameLib, so the round played on screen is
		// the second one.
		assertEquals("2", lib().startGame().step);
		assertEquals("suc", lib().gameOver().result);
		home(email);
		String heart = toLightOff(false);
		// Two lit and the heart dark: the heart stands between them and has not chosen the player.
		on(GameFinalChooseSplash.class);
		assertEquals(2, app.getGameInfo().keepLightList.size());
		touch(R.id.game_begin_layout_root2);
		on(GameFinalChooseThreeActivity.class);
		// The middle column's first child carries the heart's PersonInfo as its tag.
		assertEquals(heart, ((PersonInfo) ((ViewGroup) Screens.front().findViewById(R.id.final_three_layout_middle))
				.getChildAt(0).getTag()).member_id);
		tap(R.id.final_three_button_ok);
		on(GameFailureSplash.class);
		Screens.until(() -> Screens.front().findViewById(R.id.game_failure_layout_button).isShown());
		assertTrue(Screens.texts().contains("留灯 | 20金币"));
		tap(R.id.game_failure_button_back);
		on(HomePageActivity.class);
		// After the refused end, the 24 people are saved, person24 is emptied and no ticket is
		// left.
		assertEquals(24, saved("person"));
		Screens.until(() -> app.getGameInfo() != null && app.getGameInfo().myInfo != null);
		assertTrue(app.getGameInfo().person24.isEmpty());
		assertEquals("0张", ((TextView) Screens.front().findViewById(R.id.homepage_textView_ticketNum)).getText().toString());
	}

	@Test
	public void withoutATicketTheStarShowsTheServersWordAndTheFreeTicketAddsOne() throws Exception {
		String email = Screens.player("1", "小亮");
		login(email);
		// Two rounds started and ended through GameLib use up the player's tickets, so the home
		// page shows "0张".
		for (int i = 0; i < 2; i++) {
			assertEquals("2", lib().startGame().step);
			assertEquals("suc", lib().gameOver().result);
		}
		home(email);
		final TextView tickets = (TextView) Screens.front().findViewById(R.id.homepage_textView_ticketNum);
		assertEquals("0张", tickets.getText().toString());

		tap(R.id.homepage_layout_star);
		// The server's refusal is waited for as dialog text reported by Screens.texts.
		Screens.until(() -> Screens.texts().contains("[dialog]门票不足，请先领取门票"));
		dialogOk(R.id.dialog_message_button_ok);

		// A new player's free ticket is ready at once; taking it starts the hour's countdown.
		tap(R.id.homepage_layout_ticket);
		// Taking the free ticket raises the count to one; the countdown text then shows.
		Screens.until(() -> tickets.getText().toString().equals("1张"));
		Screens.until(() -> Screens.front().findViewById(R.id.homepage_textView_ticketTime).isShown());
		assertTrue(Screens.texts().contains("分") && Screens.texts().contains("秒后将有新的免费门票"));
		// Starting a round spends the ticket just taken, so myInfo reads "0" afterwards.
		tap(R.id.homepage_layout_star);
		on(GameBeginSplash1.class);
		assertEquals("0", app.getGameInfo().myInfo.ticket_num);
	}

	@Test
	public void theFreeTicketCountdownRunsOnceAfterTheHomePageLogsInAgain() throws Exception {
		String email = Screens.player("1", "小刚");
		login(email);
		// The free ticket is taken through GameLib before the page opens, so its countdown is
		// already running when the page loads.
		assertEquals("suc", lib().getTicket().result);
		home(email);
		HomePageActivity page = (HomePageActivity) Screens.front();
		// needLoadInfo is set so that, once the menu opened from the top button is finished, the
		// home page loads its info again.
		page.needLoadInfo = true;
		InfoBoxTest.menu(R.id.homepage_button_top).finish();
		on(HomePageActivity.class);
		Screens.waitFor(() -> app.getGameInfo() != null);
		// Ten seconds on the main looper must lower ticketTime by exactly 10; a second countdown
		// started by the reload would lower it further.
		int before = page.ticketTime;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(before - 10, page.ticketTime);
	}

	/** Leaves the player's round after the heart pick, then continues it from the home page's star; returns that round. */
	private GameInfo continueOpenRound(String email) throws Exception {
		// A round is opened and its first lit person picked as heart through GameLib, so it is
		// still open when the home page starts. The star then asks whether to continue, and ok
		// resumes at the lights splash.
		login(email);
		GameInfo open = lib().startGame();
		assertEquals("suc", lib().gameCheckLove(open.keepLightList.get(0)).result);
		home(email);
		tap(R.id.homepage_layout_star);
		Screens.until(() -> Screens.texts().contains("上一局游戏还没有结束，是否继续？"));
		dialogOk(R.id.dialog_out_game_button_ok);
		on(GameGirlsLightSplash.class);
		return open;
	}

	@Test
	public void aRoundLeftMidwayIsSavedAndAnOpenRoundComesBackOrMakesWayForANewOne() throws Exception {
		String email = Screens.player("0", "小红");
		// Continue: the round comes back at its light-off, heart and all.
		GameInfo open = continueOpenRound(email);
		// The resumed round's heart is the one picked through GameLib, and the screen shows the
		// name given to Screens.player.
		assertEquals(open.keepLightList.get(0), app.getGameInfo().getHeartgirl().member_id);
		Screens.until(() -> Screens.texts().contains("24位男生对 小红 印象如何？"));
		// Quit midway: the round's people are saved, the cache is cleared and home comes back.
		tap(R.id.game_menu_button_open);
		tap(R.id.game_menu_button_back);
		Screens.until(() -> Screens.texts().contains("确定要退出本局游戏吗？"));
		dialogOk(R.id.dialog_out_game_button_ok);
		on(HomePageActivity.class);
		assertEquals(24, saved("person"));
		Screens.until(() -> app.getGameInfo() != null && app.getGameInfo().myInfo != null);
		assertTrue(app.getGameInfo().person24.isEmpty());

		// A new round instead: the open one is closed and another starts (with the free ticket).
		GameInfo left = lib().startGame();
		assertEquals("suc", lib().gameCheckLove(left.keepLightList.get(0)).result);
		assertEquals("suc", lib().getTicket().result);
		tap(R.id.homepage_layout_star);
		Screens.until(() -> Screens.texts().contains("上一局游戏还没有结束，是否继续？"));
		dialogOk(R.id.dialog_out_game_button_no);
		on(GameBeginSplash1.class);
		assertEquals("0", app.getGameInfo().myInfo.ticket_num);
		assertEquals("", lib().checkGameInfo().loveId);
	}

	@Test
	public void backAtAQuestionSavesTheRoundAndGoesHome() throws Exception {
		continueOpenRound(Screens.player("1", "小军"));
		touch(R.id.game_begin_layout_root2);
		on(GameGirlsQuestionSplash.class);
		touch(R.id.game_begin_layout_root2);
		// Back on the question screen brings up the same quit dialog as the menu; confirming saves
		// the 24 people and returns home.
		on(GameGirlsQuestionActivity.class).onBackPressed();
		Screens.until(() -> Screens.texts().contains("确定要退出本局游戏吗？"));
		dialogOk(R.id.dialog_out_game_button_ok);
		on(HomePageActivity.class);
		assertEquals(24, saved("person"));
	}

	/** Plays a round through GameLib to the final choice with the first lit person as heart; returns it. */
	private GameInfo toFinalChoice() throws Exception {
		// Starts a round and picks its first lit id as heart. When light-off answers step "4", the
		// question step is answered with all lit ids joined by commas and must give "6". The heart
		// is then set on the returned round before it is handed back.
		GameInfo round = lib().startGame();
		String heart = round.keepLightList.get(0);
		assertEquals("suc", lib().gameCheckLove(heart).result);
		if ("4".equals(lib().gameOffLight().step)) {
			assertEquals("6", lib().gameQuestion(TextUtils.join(",", round.keepLightList)).step);
		}
		round.setHeartgirl(heart);
		return round;
	}

	@Test
	public void aFullHandBoxTakesADeletedFriendsOrABoughtSeatThenTheChoiceGoesThrough() throws Exception {
		String email = Screens.player("1", "小强");
		login(email);
		// A first partner, and people pursued in the seats left.
		GameInfo first = toFinalChoice();
		// gameMenChoose with "1" and the heart as both ids must answer step "100"; gameOver then
		// closes the round.
		assertEquals("100", lib().gameMenChoose("1", first.keepLightList.get(0), first.keepLightList.get(0)).step);
		assertEquals("suc", lib().gameOver().result);
		for (PersonInfo p : first.person24) {
			// Stops at the first refused addToInfoBox call, which is how the loop finds that the
			// seats are used up.
			if (!first.keepLightList.get(0).equals(p.member_id) && !"suc".equals(lib().addToInfoBox("0", p.member_id).result)) {
				break;
			}
		}

		// Two lit and the heart among them: choosing finds the box full; a hand friend is deleted.
		app.setGameInfo(toFinalChoice());
		Screens.launch(GameFinalChooseSplash.class, null);
		touch(R.id.game_begin_layout_root2);
		on(GameFinalChooseTwoActivity.class);
		// The right ok finds the box full and leads to ExpandSeatActivity. There, edit mode plus a
		// click on the first gallery item deletes a hand friend, and the choice then goes through
		// to the note screen.
		tap(R.id.final_two_button_ok_right);
		Screens.until(() -> Screens.texts().contains("您的牵手资料箱已满，请扩充座位"));
		dialogOk(R.id.dialog_message_button_ok);
		on(ExpandSeatActivity.class);
		final Gallery gallery = (Gallery) Screens.front().findViewById(R.id.expandseat_handphotolist);
		// Both the adapter count and the laid-out children must be non-zero before getChildAt(0)
		// can be clicked.
		Screens.until(() -> gallery.getCount() > 0 && gallery.getChildCount() > 0);
		tap(R.id.expandseat_button_edit);
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		Screens.until(() -> Screens.texts().contains("删除已成功！"));
		dialogOk(R.id.dialog_message_button_ok);
		on(GameSendMessageActivity.class);
		assertEquals(app.getGameInfo().keepLightList.get(1), app.getGameInfo().getHandgirl().member_id);
		assertEquals("suc", lib().gameOver().result);

		// One lit: the box is full again; the seat tool the guide gave is used.
		assertEquals("suc", lib().getTicket().result);
		app.setGameInfo(toFinalChoice());
		// With a single person lit, the final splash leads to the one-person choice screen.
		assertEquals(1, app.getGameInfo().keepLightList.size());
		Screens.launch(GameFinalChooseSplash.class, null);
		touch(R.id.game_begin_layout_root2);
		on(GameFinalChooseOneActivity.class);
		tap(R.id.final_one_button_ok);
		Screens.until(() -> Screens.texts().contains("您的牵手资料箱已满，请扩充座位"));
		dialogOk(R.id.dialog_message_button_ok);
		on(ExpandSeatActivity.class);
		Screens.until(() -> Screens.texts().contains("使用道具扩充"));
		// The buy button uses the seat tool; afterwards getHandInfoBox reports maxCount "2".
		tap(R.id.expandseat_button_buy);
		Screens.until(() -> Screens.texts().contains("成功使用道具！"));
		dialogOk(R.id.dialog_message_button_ok);
		on(GameSendMessageActivity.class);
		assertEquals("2", lib().getHandInfoBox("1", "10").maxCount);
	}

	@Test
	public void whenNoLightStaysOnTheLightOffEndsTheRoundWithoutAChoice() throws Exception {
		String email = Screens.player("1", "小军");
		login(email);
		// Rounds one to three (five, two and one lit) are left at once; a fourth ticket is bought.
		assertEquals("suc", lib().getTicket().result);
		// buyTool with "4", "1", "0" and then useTool("4") supply the extra ticket.
		assertEquals("suc", lib().buyTool("4", "1", "0").result);
		assertEquals("suc", lib().useTool("4").result);
		for (int i = 0; i < 3; i++) {
			assertEquals("2", lib().startGame().step);
			assertEquals("suc", lib().gameOver().result);
		}
		GameInfo round = lib().startGame();
		// This round starts with nobody lit, so the first of person24 is picked as heart.
		assertTrue(round.keepLightList.isEmpty());
		assertEquals("suc", lib().gameCheckLove(round.person24.get(0).member_id).result);
		round.setHeartgirl(round.person24.get(0).member_id);
		app.setGameInfo(round);

		// With nobody lit, the lights screen moves on to the failure splash, and its count view
		// reads "0/24".
		Screens.launch(GameGirlsLightActivity.class, null);
		final TextView lit = (TextView) Screens.front().findViewById(R.id.girls_light_textView_num);
		on(GameFailureSplash.class);
		assertEquals("0/24", lit.getText().toString());
		// Back twice before the first exit is through leaves the game once.
		Screens.front().onBackPressed();
		Screens.front().onBackPressed();
		on(HomePageActivity.class);
	}

	@Test
	public void theLitCountStaysWhenTheQuestionRoundScreenIsRecreated() throws Exception {
		login(Screens.player("1", "小刚"));
		GameInfo round = lib().startGame();
		assertEquals("suc", lib().gameCheckLove(round.keepLightList.get(0)).result);
		app.setGameInfo(round);
		// Step 4 in the intent opens the lights screen at the question round. Its count is
		// keepLightList's size over 24, for example "5/24" with five lit, and recreate must show
		// the same text.
		Screens.launch(GameGirlsLightActivity.class, new Intent(app, GameGirlsLightActivity.class).putExtra("step", 4));
		String lit = round.keepLightList.size() + "/24";
		assertEquals(lit, ((TextView) Screens.front().findViewById(R.id.girls_light_textView_num)).getText().toString());
		assertEquals(lit, ((TextView) Screens.recreate().findViewById(R.id.girls_light_textView_num)).getText().toString());
	}
}
