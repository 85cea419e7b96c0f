/*
 * Drives the account screens end to end under Robolectric. Each test creates an account through
 * GameLib or Screens.player and launches SplashActivity. It then taps, types and reads views on
 * whatever activity Screens.front returns. Every helper follows one pattern: act on the front
 * activity, then wait for or follow the screen or dialog the action produced. Assertions check
 * both the text on screen and the stored login user or the backend state seen through GameLib.
 */
package com.lanbelia.sincere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanbelia.sincere.activity.FindPasswordFirst;
import com.lanbelia.sincere.activity.FindPasswordSecond;
import com.lanbelia.sincere.activity.FindPasswordThird;
import com.lanbelia.sincere.activity.HomePageActivity;
import com.lanbelia.sincere.activity.LoginActivity;
import com.lanbelia.sincere.activity.MainSettingActivity;
import com.lanbelia.sincere.activity.ModifyPassword;
import com.lanbelia.sincere.activity.RegisterActivity;
import com.lanbelia.sincere.activity.SplashActivity;
import com.lanbelia.sincere.entity.LoginUser;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.storage.DBUtil;
import com.lanbelia.sincere.wheelviewfolder.WheelView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs (jobs.md J1–J7) from the launcher through the screens to the stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends StandInCase {

	/** A new account on the stand-in, security question 3 answered "上海"; no profile yet. */
	private String player(String password) throws Exception {
		// nanoTime makes each email unique, so repeated runs never hit an account that is already
		// registered.
		String email = "acc" + System.nanoTime() + "@test.example";
		// Question 3 and the answer given here are what the recovery test later reads back and
		// answers.
		assertEquals("suc", GameLib.getInstance(app).register(email, password, password, "3", "上海").result);
		// The account was made with a direct GameLib call, so unregister runs before any screen is
		// driven.
		GameLib.getInstance(app).unregister(app);
		return email;
	}

	private static void type(int id, String text) {
		((TextView) Screens.front().findViewById(id)).setText(text);
	}

	private static void tap(int id) {
		Screens.front().findViewById(id).performClick();
	}

	/** Taps the view and follows the screens it opens. */
	private static Activity go(int id) throws Exception {
		// The click runs its handler at once. follow then picks up any activity the click started.
		Screens.front().findViewById(id).performClick();
		return Screens.follow();
	}

	/** Taps the view, waits for the MessageDialog it brings, taps its OK and gives its message. */
	private static String ask(int id) throws Exception {
		// The latest dialog before the click is remembered, so the wait can tell a new dialog from
		// one that was already there.
		final Dialog before = ShadowDialog.getLatestDialog();
		Screens.front().findViewById(id).performClick();
		Screens.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Only a new, showing dialog with the OK button counts. A dialog without that button
			// does not match.
			return d != before && d.isShowing() && d.findViewById(R.id.dialog_message_button_ok) != null;
		});
		Dialog d = ShadowDialog.getLatestDialog();
		String msg = ((TextView) d.findViewById(R.id.dialog_message_textView_message)).getText().toString();
		// OK is tapped so the dialog is gone before the next step types into the screen.
		d.findViewById(R.id.dialog_message_button_ok).performClick();
		return msg;
	}

	private static String text(int id) {
		return ((TextView) Screens.front().findViewById(id)).getText().toString();
	}

	private Activity loggedIn(String email, String password) throws Exception {
		// A stored login user makes SplashActivity sign in by itself instead of showing the login
		// screen.
		DBUtil.addLoginUser(app, new LoginUser(email, password));
		Activity home = Screens.launch(SplashActivity.class, null);
		// The home page is checked only once the game info has been loaded.
		Screens.waitFor(() -> app.getGameInfo() != null);
		assertEquals(HomePageActivity.class, home.getClass());
		return home;
	}

	@Test
	public void loginChecksTheFieldsShowsTheServersMessageAndOpensTheHomePage() throws Exception {
		String email = Screens.player("1", "阿明");
		// With no stored login user, the splash leads to the login screen.
		assertEquals(LoginActivity.class, Screens.launch(SplashActivity.class, null).getClass());

		// With both fields empty the check is local and gives a toast, not a dialog.
		tap(R.id.login_button_login);
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());

		type(R.id.login_editText_username, email);
		type(R.id.login_editText_password, "wrong");
		// A wrong password shows the backend's message in a dialog and stays on the login screen.
		assertEquals("用户名或密码错误", ask(R.id.login_button_login));
		assertEquals(LoginActivity.class, Screens.front().getClass());

		type(R.id.login_editText_password, "pw");
		assertEquals(HomePageActivity.class, go(R.id.login_button_login).getClass());
		// The home page shows the name and the three counts from the game info that the login
		// loaded.
		assertEquals("阿明", text(R.id.homepage_textView_name));
		assertEquals(app.getGameInfo().myInfo.ticket_num, text(R.id.homepage_textView_ticket));
		assertEquals(app.getGameInfo().myInfo.gold_num, text(R.id.homepage_textView_dollar));
		assertEquals(app.getGameInfo().myInfo.demon_num, text(R.id.homepage_textView_diamond));
		// A successful login stores the username, password, sex and member id for the next start.
		LoginUser saved = DBUtil.getLoginUsers(app);
		assertEquals(email, saved.username);
		assertEquals("pw", saved.password);
		assertEquals("1", saved.u_sex);
		assertEquals(app.getGameInfo().myInfo.memberId, saved.member_id);
	}

	@Test
	public void autoSignInWithAStalePasswordShowsTheMessageThenTheLogin() throws Exception {
		String email = player("pw1");
		DBUtil.addLoginUser(app, new LoginUser(email, "old"));
		// A stored login with a wrong password still opens the home page first. The error dialog
		// appears there, and its OK leads to the login screen.
		assertEquals(HomePageActivity.class, Screens.launch(SplashActivity.class, null).getClass());
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_button_ok) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("用户名或密码错误",
				((TextView) d.findViewById(R.id.dialog_message_textView_message)).getText().toString());
		d.findViewById(R.id.dialog_message_button_ok).performClick();
		Screens.follow();
		assertEquals(LoginActivity.class, Screens.front().getClass());
	}

	@Test
	public void registerChecksTheFormPicksAQuestionAndLogsIn() throws Exception {
		String taken = player("pw1");
		Screens.launch(SplashActivity.class, null);
		assertEquals(RegisterActivity.class, go(R.id.login_button_register).getClass());

		String email = "new" + System.nanoTime() + "@test.example";
		type(R.id.register_editText_username, email);
		type(R.id.register_editText_password, "pw2");
		type(R.id.register_editText_confirm, "pw2");
		type(R.id.register_editText_answer, "上海");
		// With no security question picked yet, the form counts as incomplete.
		assertEquals("请检查您的资料是否填写完毕", ask(R.id.register_button_ok));

		tap(R.id.register_editText_question);
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.common_dialog_status)).setCurrentItem(2);
		picker.findViewById(R.id.common_dialog_confirm).performClick();
		assertEquals("您的出生地是？", text(R.id.register_editText_question));

		type(R.id.register_editText_confirm, "pw3");
		// The two passwords are compared before the email is sent.
		assertEquals("请检查您两次密码输入是否一致", ask(R.id.register_button_ok));

		type(R.id.register_editText_confirm, "pw2");
		type(R.id.register_editText_username, taken);
		// An email that is already registered is refused by the backend.
		assertEquals("该邮箱已注册", ask(R.id.register_button_ok));

		type(R.id.register_editText_username, email);
		assertEquals(HomePageActivity.class, go(R.id.register_button_ok).getClass());
		assertEquals(email, DBUtil.getLoginUsers(app).username);
		// the session is the new player's: the home page's star asks for the guide's first step
		assertEquals("guid", GameLib.getInstance(app).checkGameInfo().view);
		assertEquals("3", GameLib.getInstance(app).findPasswordFirst(email).question);
	}

	@Test
	public void recoveryShowsTheQuestionChecksTheAnswerAndSetsTheNewPassword() throws Exception {
		String email = player("old");
		Screens.launch(SplashActivity.class, null);
		assertEquals(FindPasswordFirst.class, go(R.id.login_button_find_password).getClass());

		// An empty email is caught on the screen, and an unknown email by the backend.
		assertEquals("请填写您的email账号！", ask(R.id.findpasswordfirst_next));
		type(R.id.findpasswordfirst_email, "nobody@test.example");
		assertEquals("该邮箱未注册", ask(R.id.findpasswordfirst_next));

		type(R.id.findpasswordfirst_email, email);
		assertEquals(FindPasswordSecond.class, go(R.id.findpasswordfirst_next).getClass());
		assertEquals(email, text(R.id.findpasswordsecond_email));
		// The second step shows the question saved at registration.
		assertEquals("您的出生地是？", text(R.id.findpasswordsecond_question));
		type(R.id.findpasswordsecond_answer, "北京");
		assertEquals("答案错误", ask(R.id.findpasswordsecond_check));

		type(R.id.findpasswordsecond_answer, "上海");
		assertEquals(FindPasswordThird.class, go(R.id.findpasswordsecond_check).getClass());
		type(R.id.findpasswordthird_password, "new1");
		// Filling only the first password counts as incomplete.
		assertEquals("请检查您的密码是否填写完整！", ask(R.id.findpasswordthird_ok));
		type(R.id.findpasswordthird_repassword, "new2");
		assertEquals("请核实您两次输入的密码是否一致！", ask(R.id.findpasswordthird_ok));

		type(R.id.findpasswordthird_repassword, "new1");
		// Setting the new password ends on the login screen, where the new password then signs in.
		assertEquals(LoginActivity.class, go(R.id.findpasswordthird_ok).getClass());
		type(R.id.login_editText_username, email);
		type(R.id.login_editText_password, "new1");
		assertEquals(HomePageActivity.class, go(R.id.login_button_login).getClass());
	}

	@Test
	public void changingThePasswordNeedsTheOldOneAndEndsOnTheLogin() throws Exception {
		String email = Screens.player("1", "阿明");
		// loggedIn stores the credentials, so the splash signs straight in to the home page.
		loggedIn(email, "pw");
		// The more toggle shows the settings and logout buttons.
		tap(R.id.homepage_toggleButton_more);
		assertEquals(MainSettingActivity.class, go(R.id.homepage_button_setting).getClass());
		assertEquals(ModifyPassword.class, go(R.id.setting_button_password).getClass());

		type(R.id.modify_password_oldpassword, "bad");
		type(R.id.modify_password_newpassword, "n2");
		type(R.id.modify_password_confirmpassword, "n3");
		// The mismatch is caught before the old password is checked.
		assertEquals("请核实您两次输入的密码是否一致！", ask(R.id.modify_password_save));
		type(R.id.modify_password_confirmpassword, "n2");
		assertEquals("原密码错误", ask(R.id.modify_password_save));

		type(R.id.modify_password_oldpassword, "pw");
		assertEquals("密码修改成功", ask(R.id.modify_password_save));
		assertEquals(LoginActivity.class, Screens.follow().getClass());
		GameLib.getInstance(app).unregister(app);
		// The backend now accepts the new password.
		assertEquals("suc", GameLib.getInstance(app).login(email, "n2").result);
	}

	@Test
	public void logoutForgetsTheAccountAndTheNextStartAsksForALogin() throws Exception {
		String email = Screens.player("1", "阿明");
		// The token written here before logout is later read back as 0.
		app.getSharedPreferences("sina", Context.MODE_PRIVATE).edit().putString("token", "t").commit();
		loggedIn(email, "pw");
		tap(R.id.homepage_toggleButton_more);
		tap(R.id.homepage_button_logout);
		// Logout asks for confirmation in the exit dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_out_game_button_ok).performClick();
		Screens.waitFor(() -> Screens.follow().getClass() == LoginActivity.class);

		// After logout there is no stored login user, both token preference files hold 0, and the
		// backend reports the login view, so the next start shows the login screen.
		assertNull(DBUtil.getLoginUsers(app));
		assertEquals("0", app.getSharedPreferences("sina", Context.MODE_PRIVATE).getString("token", null));
		assertEquals("0", app.getSharedPreferences("tencent", Context.MODE_PRIVATE).getString("token", null));
		assertEquals("login", GameLib.getInstance(app).checkGameInfo().view);
		assertEquals(LoginActivity.class, Screens.launch(SplashActivity.class, null).getClass());
	}

	@Test
	public void theSettingsMenuLogsOutThroughTheHomePage() throws Exception {
		String email = Screens.player("1", "阿明");
		loggedIn(email, "pw");
		tap(R.id.homepage_toggleButton_more);
		go(R.id.homepage_button_setting);
		// The button with this id on the settings screen brings up the same confirmation dialog.
		tap(R.id.homepage_button_tool);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_out_game_button_ok).performClick();
		Screens.follow();
		// Idling the main looper for a second lets delayed work run before the wait for the login
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Screens.waitFor(() -> Screens.follow().getClass() == LoginActivity.class);
		assertNull(DBUtil.getLoginUsers(app));
	}

	@Test
	public void backOnTheHomePageOrTheLoginAsksBeforeLeaving() throws Exception {
		Activity login = Screens.launch(SplashActivity.class, null);
		// Back on the login screen asks before leaving, and No closes the dialog without leaving.
		login.onBackPressed();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(Screens.texts().contains("确定要退出非诚勿扰吗？"));
		assertTrue(d.findViewById(R.id.dialog_out_game_button_ok).isShown());
		d.findViewById(R.id.dialog_out_game_button_no).performClick();
		assertFalse(d.isShowing());

		String email = player("pw1");
		// Back on the home page shows the same question.
		loggedIn(email, "pw1").onBackPressed();
		assertTrue(Screens.texts().contains("确定要退出非诚勿扰吗？"));
	}

	@Test
	public void unreadNotesShowOnTheHomeBadgeAndThePollerBroadcastsAndNotifies() throws Exception {
		String me = Screens.player("1", "阿明");
		GameLib lib = GameLib.getInstance(app);
		// The receiving player's member id, read through a direct login.
		String myId = lib.login(me, "pw").myInfo.memberId;
		String her = Screens.player("0", "小美");
		assertEquals("suc", GameLib.getInstance(app).login(her, "pw").result);
		// The other player sends one note before the receiver signs in.
		assertEquals("suc", GameLib.getInstance(app).sendMessage("1", myId, "周末见").result);
		GameLib.getInstance(app).unregister(app);

		loggedIn(me, "pw");
		// The home badge shows the one unread note.
		assertEquals("1", text(R.id.homepage_textView_toast_paper));
		assertTrue(Screens.front().findViewById(R.id.homepage_textView_toast_paper).isShown());

		assertEquals("suc", GameLib.getInstance(app).login(her, "pw").result);
		assertEquals("suc", GameLib.getInstance(app).sendMessage("1", myId, "还在吗").result);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Advancing the main looper by a minute lets the poller run and find the second note.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		Screens.waitFor(() -> "2".equals(text(R.id.homepage_textView_toast_paper))
				&& shadowOf(nm).getNotification(R.string.new_paper) != null);
		// The last broadcast carries the new unread count in msgNum.
		Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.lanbelia.sincere.papaer", sent.getAction());
		assertEquals("2", sent.getStringExtra("msgNum"));

		Notification n = shadowOf(nm).getNotification(R.string.new_paper);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// Opening the notification's intent shows the home page with the count and clears the
		// notification.
		Screens.launch(HomePageActivity.class, open);
		assertEquals("2", text(R.id.homepage_textView_toast_paper));
		assertNull(shadowOf(nm).getNotification(R.string.new_paper));
	}
}
