/*
 * Drives the profile-setup guide screen by screen, from registering a new player through the
 * basic-info, partner, photo and question steps into the first game round. It checks both what
 * each screen shows and what the server records through lib(). Tests that start mid-guide call
 * home, which advances a registered player through earlier steps with direct library calls and
 * then signs in from SplashActivity, so the home page's star resumes at the next step. The helpers
 * come in pairs: tap only idles the main looper, while click also lets Screens follow into
 * whatever screen opens; dialog buttons have the same pair. pick drives the wheel dialogs behind
 * every profile field.
 */
package com.lanbelia.sincere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbelia.sincere.activity.Answer0;
import com.lanbelia.sincere.activity.Answer1;
import com.lanbelia.sincere.activity.Answer2;
import com.lanbelia.sincere.activity.FillinformationActivity;
import com.lanbelia.sincere.activity.GameBeginSplash1;
import com.lanbelia.sincere.activity.GameStartHint0;
import com.lanbelia.sincere.activity.GameStartHint1;
import com.lanbelia.sincere.activity.HomePageActivity;
import com.lanbelia.sincere.activity.InfoFriendRequire;
import com.lanbelia.sincere.activity.InfoMale;
import com.lanbelia.sincere.activity.InfoSecond;
import com.lanbelia.sincere.activity.SplashActivity;
import com.lanbelia.sincere.activity.UploadPhoto00;
import com.lanbelia.sincere.activity.UploadPhoto02;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.entity.LoginUser;
import com.lanbelia.sincere.storage.DBUtil;
import com.lanbelia.sincere.wheelviewfolder.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The profile-setup guide (view "guid", steps 1 to 5) from the home page's star, through its screens. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest extends StandInCase {

	/**
	 * Registers a fresh account and checks that the star is refused with a dialog until the ticket
	 * is claimed. Only after that does the star open FillinformationActivity.
	 */
	@Test
	public void newPlayerTakesTheFirstTicketThenTheStarOpensTheGuide() throws Exception {
		Screens.launch(SplashActivity.class, null);
		click(R.id.login_button_register);
		// The nanoTime suffix keeps the email unique, so registration never meets an existing
		// account.
		type(R.id.register_editText_username, "new" + System.nanoTime() + "@test.example");
		type(R.id.register_editText_password, "pw");
		type(R.id.register_editText_confirm, "pw");
		type(R.id.register_editText_answer, "北京");
		// Tapping the question field opens a wheel dialog; confirming it without turning the wheel
		// keeps whatever item it shows first, which completes the form.
		tap(R.id.register_editText_question);
		dialogTap(R.id.common_dialog_confirm);
		click(R.id.register_button_ok);

		Activity home = Screens.front();
		assertEquals(HomePageActivity.class, home.getClass());
		assertEquals(View.VISIBLE, home.findViewById(R.id.homepage_layout_ticket_bum).getVisibility());
		// tap, not click: here the star only shows a message dialog, so there is no screen to
		// follow.
		tap(R.id.homepage_layout_star);
		assertTrue(Screens.texts().contains("[dialog]请先领取门票！"));
		dialogTap(R.id.dialog_message_button_ok);

		tap(R.id.homepage_layout_ticket_bum);
		// The ticket count is updated by posted work; idling the main looper for a second runs it
		// before the count is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("1张", text(R.id.homepage_textView_ticketNum));
		// click this time, because the star now starts a new screen that must be followed.
		click(R.id.homepage_layout_star);
		assertEquals(FillinformationActivity.class, Screens.front().getClass());
	}

	/**
	 * Fills InfoSecond for a player with no steps done and checks the values saved to the setinfo
	 * preferences and the coin reward. It also checks that choosing female leads to InfoMale and
	 * moves the server's step to 2.
	 */
	@Test
	public void basicInfoIsPostedAndLeadsToThePartnerScreenBySex() throws Exception {
		// No step is done, so sex is never used and may be null.
		home(null, 0);
		click(R.id.homepage_layout_star);
		intro(R.id.fillinformation_rootlayout);
		Activity info = Screens.front();
		fillBasicInfo();
		info.findViewById(R.id.infosecond_femalebutton).performClick();
		click(R.id.infosecond_infocontinue);

		// The posted fields are read back from setinfo. Female is 0, index 50 of the year wheel is
		// 1990, index 26 of the height wheel is 170, the first address gives 1101, and education
		// index 1 gives 2.
		SharedPreferences sent = info.getSharedPreferences("setinfo", 0);
		assertEquals("0", sent.getString("u_sex", null));
		assertEquals("1990-1-1", sent.getString("u_birthday", null));
		assertEquals("170", sent.getString("u_height", null));
		assertEquals("1101", sent.getString("u_city", null));
		assertEquals("2", sent.getString("u_degree", null));
		assertTrue(Screens.texts().contains("[dialog]此操作完成奖励金币：100"));
		dialogClick(R.id.dialog_message_button_ok);
		assertEquals(InfoMale.class, Screens.front().getClass());
		// The step is read from the server's own record of the guide, not from the screen.
		assertEquals("2", lib().checkGameInfo().step);
	}

	/**
	 * Clearing the nickname after every other field is filled must keep InfoSecond in front and
	 * show the incomplete-form dialog.
	 */
	@Test
	public void basicInfoWithAFieldLeftOutIsNotSent() throws Exception {
		Activity info = Screens.launch(InfoSecond.class, null);
		fillBasicInfo();
		type(R.id.infosecond_nickname, "");
		tap(R.id.infosecond_infocontinue);
		assertEquals(info, Screens.front());
		assertTrue(Screens.texts().contains("[dialog]请检查您的资料是否填写完毕"));
	}

	/**
	 * Continue must become clickable only once every field is set, whichever of the two dialog
	 * pickers, birthday or address, is chosen last. Both orders run on a fresh InfoSecond.
	 */
	@Test
	public void continueTurnsOnWhenTheBirthdayOrTheAddressIsChosenLast() throws Exception {
		Runnable birthday = () -> pick(R.id.infosecond_birthdayyear, R.id.birthday_dialog_year, 50);
		Runnable address = () -> pick(R.id.infosecond_addressprovince, R.id.address_dialog_country, 0);
		for (Runnable[] order : new Runnable[][] { { address, birthday }, { birthday, address } }) {
			Screens.launch(InfoSecond.class, null);
			type(R.id.infosecond_nickname, "小明");
			for (int id : new int[] { R.id.infosecond_bodyheight, R.id.infosecond_maritalstate, R.id.infosecond_education,
					R.id.infosecond_income, R.id.infosecond_children, R.id.infosecond_estate }) {
				// Index 0 of each status wheel is enough, since only whether a value is chosen
				// matters here.
				pick(id, R.id.common_dialog_status, 0);
			}
			order[0].run();
			// With one of the two still unset, continue stays unclickable.
			assertFalse(Screens.front().findViewById(R.id.infosecond_infocontinue).isClickable());
			order[1].run();
			assertTrue(Screens.front().findViewById(R.id.infosecond_infocontinue).isClickable());
		}
	}

	/**
	 * For a man with one step done, the star resumes at the partner screen. The test checks the
	 * ranges and condition posted to setfriendrequire, and that the reply stores six member
	 * questions before the photo step opens.
	 */
	@Test
	public void partnerRequirementsArePostedAndTheirReplyIsKept() throws Exception {
		home("1", 1);
		click(R.id.homepage_layout_star);
		intro(R.id.infofemale_rootlayout);
		Activity require = Screens.front();
		// Start index 2 gives age 20, and because the to wheel lists from the start value, index 5
		// gives 25. Height index 26 gives 170 and to index 10 gives 180.
		fillPartnerRequirements(2, 5, 26, 10);
		// The age checkbox is ticked before continuing; with it, p_condition is expected as 256.
		require.findViewById(R.id.checkboxage).performClick();
		click(R.id.infofriendrequire_infocontinue);

		SharedPreferences sent = require.getSharedPreferences("setfriendrequire", 0);
		assertEquals("20", sent.getString("p_age_min", null));
		assertEquals("25", sent.getString("p_age_max", null));
		assertEquals("170", sent.getString("p_height_min", null));
		assertEquals("180", sent.getString("p_height_max", null));
		assertEquals("256", sent.getString("p_condition", null));
		// The reply's question list is already on the app's game info before the reward dialog is
		// dismissed.
		assertEquals(6, app.getGameInfo().memberQuestion.size());
		dialogClick(R.id.dialog_message_button_ok);
		assertEquals(UploadPhoto00.class, Screens.front().getClass());
	}

	/**
	 * Each reversed range is refused with its own dialog. setfriendrequire stays empty, so nothing
	 * was saved for sending.
	 */
	@Test
	public void partnerAgeAndHeightRangesAreChecked() throws Exception {
		Activity require = Screens.launch(InfoFriendRequire.class, null);
		fillPartnerRequirements(2, 5, 26, 10);
		// The to wheel keeps 25 while the start moves to 30, so the age check is the one that
		// fails.
		pick(R.id.infofriendrequire_agestart, R.id.common_dialog_status, 12); // 30 to 25
		tap(R.id.infofriendrequire_infocontinue);
		assertTrue(Screens.texts().contains("[dialog]您的年龄范围输入有误请检查"));
		dialogTap(R.id.dialog_message_button_ok);

		// Index 2 restores the age start to 20, so only the height range is wrong on the next try.
		pick(R.id.infofriendrequire_agestart, R.id.common_dialog_status, 2);
		pick(R.id.infofriendrequire_bodyhighstart, R.id.common_dialog_status, 41); // 185 to 180
		tap(R.id.infofriendrequire_infocontinue);
		assertTrue(Screens.texts().contains("[dialog]您的身高范围输入有误请检查"));
		assertEquals(require, Screens.front());
		assertTrue(require.getSharedPreferences("setfriendrequire", 0).getAll().isEmpty());
	}

	/**
	 * A woman at step 2 picks a 496 x 620 gallery image. The server must then serve it from u_pic
	 * at half size, 248 x 310.
	 */
	@Test
	public void aPictureFromTheGalleryIsScaledPostedAndServedBack() throws Exception {
		home("0", 2);
		click(R.id.homepage_layout_star);
		intro(R.id.uploadphoto01_rootlayout);
		Activity upload = Screens.front();
		assertEquals(UploadPhoto02.class, upload.getClass());
		upload.findViewById(R.id.upload02_photowoman).performClick();
		upload.findViewById(R.id.uploadphoto02_selectphotobutton).performClick();
		// The select button starts a chooser for a result; Robolectric records the intent instead
		// of opening anything.
		ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());

		// Answering the recorded chooser with the file URI delivers what a gallery pick would. The
		// skip button then reads 完成 because a picture is set.
		shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));
		assertEquals("完成", text(R.id.uploadphoto02_skip));
		click(R.id.uploadphoto02_skip);
		// With sex 0 this step leads to Answer1; the man in the next test reaches Answer0 instead.
		assertEquals(Answer1.class, Screens.front().getClass());

		String url = lib().checkGameInfo().myInfo.u_pic;
		assertTrue(url.startsWith("http://"));
		// The served image is fetched over HTTP and decoded to read its size.
		InputStream in = new URL(url).openStream();
		Bitmap served = BitmapFactory.decodeStream(in);
		in.close();
		assertEquals(248, served.getWidth());
		assertEquals(310, served.getHeight());
	}

	/**
	 * A man picks a good picture, then cancels a camera capture and picks a URI that cannot be
	 * read. The upload must still carry the first picture, which its 248 width confirms.
	 */
	@Test
	public void aCancelledCameraOrAnUnreadablePickKeepsThePictureChosenBefore() throws Exception {
		home("1", 2);
		click(R.id.homepage_layout_star);
		intro(R.id.uploadphoto00_rootlayout);
		Activity upload = Screens.front();
		assertEquals(UploadPhoto02.class, upload.getClass());
		choose(upload, picture());
		assertEquals("完成", text(R.id.uploadphoto02_skip));

		// Mounted external storage and the notsincerenotfaze folder are set up before the camera
		// button is tried.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory(), "notsincerenotfaze").mkdirs();
		upload.findViewById(R.id.upload02_photo).performClick();
		upload.findViewById(R.id.uploadphoto02_photobutton).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A cancelled capture comes back with no data.
		shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		// No content provider answers this URI, so reading it fails and the earlier picture must
		// stay chosen.
		choose(upload, Uri.parse("content://com.example.files/1"));
		click(R.id.uploadphoto02_skip);
		assertEquals(Answer0.class, Screens.front().getClass());
		InputStream in = new URL(lib().checkGameInfo().myInfo.u_pic).openStream();
		assertEquals(248, BitmapFactory.decodeStream(in).getWidth());
		in.close();
	}

	/**
	 * A man at step 3 answers questions on Answer2. A failed post keeps the loaded questions, and
	 * the retry posts, rewards 40 coins and opens GameStartHint0.
	 */
	@Test
	public void answersAreCountedThenPosted() throws Exception {
		home("1", 3);
		click(R.id.homepage_layout_star);
		intro(R.id.answer0_rootlayout);
		Activity answer = Screens.front();
		assertEquals(Answer2.class, answer.getClass());
		assertTrue(Screens.texts().contains("周末你更喜欢？"));
		// Clicking view 1012 answers one question, as the 1/6 counter shows.
		answer.findViewById(1012).performClick();
		assertEquals("1/6", text(R.id.answer2_answerednum));
		tap(R.id.answer2_infocontinue);
		// With only 1/6 answered, continue shows no dialog; tap is used because no screen is
		// expected either.
		assertFalse(Screens.texts().contains("[dialog]"));

		answer.findViewById(1053).performClick();
		assertEquals("2/6", text(R.id.answer2_answerednum));
		// While StandIn.down is true, the post fails with the 网络错误 dialog. It is set back to false
		// right after the click, so the retry below can succeed.
		StandIn.down(true);
		click(R.id.answer2_infocontinue);
		StandIn.down(false);
		assertTrue(Screens.texts().contains("[dialog]网络错误"));
		// The failed post must not clear the questions already loaded.
		assertEquals("周末你更喜欢？", app.getGameInfo().memberQuestion.get(0).question_title);
		dialogClick(R.id.dialog_message_button_ok);
		click(R.id.answer2_infocontinue);
		// The server's reply refreshes myInfo; the sex given to home comes back as 1.
		assertEquals("1", app.getGameInfo().myInfo.u_sex);
		assertTrue(Screens.texts().contains("[dialog]此操作完成奖励金币：40"));
		dialogClick(R.id.dialog_message_button_ok);
		assertEquals(GameStartHint0.class, Screens.front().getClass());
	}

	/**
	 * A woman at step 4 sees GameStartHint1, and its button runs straight into GameBeginSplash1.
	 * The round must have 24 men loaded, and the server must now report view game at step 2.
	 */
	@Test
	public void startGameTutorialRunsTheChainIntoTheFirstRound() throws Exception {
		home("0", 4);
		click(R.id.homepage_layout_star);
		assertEquals(GameStartHint1.class, Screens.front().getClass());
		click(R.id.gamestarthint_button);

		assertEquals(GameBeginSplash1.class, Screens.front().getClass());
		GameInfo round = app.getGameInfo();
		assertEquals(24, round.person24.size());
		assertEquals("1", round.person24.get(0).u_sex);
		GameInfo now = lib().checkGameInfo();
		assertEquals("game", now.view);
		assertEquals("2", now.step);
	}

	/**
	 * Back on an intro screen asks for confirmation; confirming returns home. The star then
	 * reopens the same photo step, which can be skipped to Answer0.
	 */
	@Test
	public void backOnAGuideScreenGoesHomeAndTheStarResumesThere() throws Exception {
		home("1", 2);
		click(R.id.homepage_layout_star);
		intro(R.id.uploadphoto00_rootlayout);
		Screens.front().onBackPressed();
		assertTrue(Screens.texts().contains("[dialog]确定要返回首页吗？"));
		dialogClick(R.id.dialog_back_button_ok);
		assertEquals(HomePageActivity.class, Screens.front().getClass());

		click(R.id.homepage_layout_star);
		assertEquals(UploadPhoto00.class, Screens.front().getClass());
		intro(R.id.uploadphoto00_rootlayout);
		click(R.id.uploadphoto02_skip);
		assertEquals(Answer0.class, Screens.front().getClass());
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * A player registered with the stand-in who has done the first `done` guide steps (as a woman
	 * for sex "0", a man for "1"), signed in from the launcher and at the home page.
	 */
	private void home(String sex, int done) throws Exception {
		// A unique email per call means every test starts from a brand-new player.
		String email = "guide" + System.nanoTime() + "@test.example";
		assertEquals("suc", lib().register(email, "pw", "pw", "1", "北京").result);
		if (done >= 1) {
			// Step 1 sends the guide preferences that Screens.guidePrefs sets for the sex and a
			// name built from done. Each later step sends its own request in order, and every
			// reply's step must be done plus one.
			Screens.guidePrefs(app, sex, "阿" + done);
			assertEquals("2", lib().getBasicInfo(app).step);
		}
		if (done >= 2) {
			assertEquals("3", lib().getFriendRequireInfo(app).step);
		}
		if (done >= 3) {
			assertEquals("4", lib().skipPhotoInfo().step);
		}
		if (done >= 4) {
			// Two question-to-option pairs are posted, and the reply must still advance to step 5.
			HashMap<String, String> answers = new HashMap<String, String>();
			answers.put("101", "1011");
			answers.put("102", "1021");
			assertEquals("5", lib().getAnswerQuestionInfo(answers).step);
		}
		// The library's session is dropped and the login saved, so the launch below signs in from
		// the saved user.
		lib().unregister(app);
		DBUtil.addLoginUser(app, new LoginUser(email, "pw"));
		Screens.launch(SplashActivity.class, null);
		// The home page is ready only once sign-in has stored the game info on the app.
		Screens.waitFor(() -> app.getGameInfo() != null);
	}

	/** InfoSecond filled through its pickers: born 1990-1-1, 170 cm, 东城区, the first status of each, 大专. */
	private void fillBasicInfo() throws Exception {
		type(R.id.infosecond_nickname, "小明");
		pick(R.id.infosecond_birthdayyear, R.id.birthday_dialog_year, 50);
		pick(R.id.infosecond_addressprovince, R.id.address_dialog_country, 0);
		pick(R.id.infosecond_bodyheight, R.id.common_dialog_status, 26);
		pick(R.id.infosecond_maritalstate, R.id.common_dialog_status, 0);
		pick(R.id.infosecond_education, R.id.common_dialog_status, 1);
		pick(R.id.infosecond_income, R.id.common_dialog_status, 0);
		pick(R.id.infosecond_children, R.id.common_dialog_status, 0);
		pick(R.id.infosecond_estate, R.id.common_dialog_status, 0);
	}

	/** InfoFriendRequire filled through its pickers; the "to" wheels list from the start value on. */
	private void fillPartnerRequirements(int ageFrom, int ageTo, int heightFrom, int heightTo) throws Exception {
		pick(R.id.infofriendrequire_agestart, R.id.common_dialog_status, ageFrom);
		pick(R.id.infofriendrequire_ageto, R.id.common_dialog_status, ageTo);
		pick(R.id.infofriendrequire_addresscity, R.id.address_dialog_country, 0);
		pick(R.id.infofriendrequire_bodyhighstart, R.id.common_dialog_status, heightFrom);
		pick(R.id.infofriendrequire_bodyhighto, R.id.common_dialog_status, heightTo);
		for (int id : new int[] { R.id.infofriendrequire_maritalstate, R.id.infofriendrequire_education,
				R.id.infofriendrequire_income, R.id.infofriendrequire_children, R.id.infofriendrequire_estate }) {
			pick(id, R.id.common_dialog_status, 0);
		}
	}

	/** Taps field, turns the wheel of the dialog it opens to index and taps that dialog's OK. */
	private static void pick(int field, int wheel, int index) {
		// Each field opens its own dialog, which is then taken to be the latest one shown.
		Screens.front().findViewById(field).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(wheel)).setCurrentItem(index);
		// The three dialog kinds use different confirm ids, so each is tried in turn. A dialog
		// with none of them would make the click below throw a NullPointerException.
		View ok = d.findViewById(R.id.common_dialog_confirm);
		if (ok == null) {
			ok = d.findViewById(R.id.birthday_dialog_confirm);
		}
		if (ok == null) {
			ok = d.findViewById(R.id.address_dialog_confirm);
		}
		ok.performClick();
	}

	/** Lets the host's text of an intro screen animate in, which makes the screen tappable, then taps it. */
	private static void intro(int root) throws Exception {
		// The assertion fails at once if two seconds were not enough, instead of leaving the test
		// on the wrong screen after a tap that did nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(Screens.front().findViewById(root).isClickable());
		click(root);
	}

	/** Taps a view of the front screen; the screens it leads to are followed. */
	private static void click(int id) throws Exception {
		tap(id);
		Screens.follow();
	}

	/** Taps a view of the front screen, for what shows on that screen only. */
	private static void tap(int id) {
		Screens.front().findViewById(id).performClick();
		// Idling runs the click's posted work, such as showing a dialog, but no started screen is
		// followed.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks uri in the gallery chooser of the photo step. */
	private static void choose(Activity upload, Uri uri) {
		// Mirrors a real pick: the photo view, then the select button, then the recorded chooser
		// intent is answered with uri.
		upload.findViewById(R.id.upload02_photo).performClick();
		upload.findViewById(R.id.uploadphoto02_selectphotobutton).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
		shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** A 496 x 620 PNG in the app's files, as a gallery pick hands it back. */
	private Uri picture() throws Exception {
		// 496 x 620 is twice the 248 x 310 the tests expect the server to serve back.
		File png = new File(app.getFilesDir(), "pick.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(496, 620, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(png);
	}

	/**
	 * Taps a button of the latest dialog and follows any screen it opens.
	 */
	private static void dialogClick(int id) throws Exception {
		dialogTap(id);
		Screens.follow();
	}

	/**
	 * Taps a button of the latest dialog and only idles the main looper, for dialogs that stay on
	 * the same screen.
	 */
	private static void dialogTap(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the text directly, with no key events or idling.
	 */
	private static void type(int id, String s) {
		((EditText) Screens.front().findViewById(id)).setText(s);
	}

	private static String text(int id) {
		return ((TextView) Screens.front().findViewById(id)).getText().toString();
	}
}
