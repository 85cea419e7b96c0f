/*
 * Exercises the settings screen end to end. Each test launches MainSettingActivity through
 * Screens, clicks its buttons and follows the screens that open. It then checks the front screen's
 * class, the texts of the dialog over it and what reached StandIn's server. The base class's
 * @Before runs first, starting the server and dropping any session; setUp then registers a fresh
 * account and saves it as the login user. page() and authorize() fetch what a WebView would show
 * and hand its link to the view's client.
 */
package com.lanbelia.sincere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.lanbelia.sincere.activity.About;
import com.lanbelia.sincere.activity.AdviceBack;
import com.lanbelia.sincere.activity.FillinformationActivity;
import com.lanbelia.sincere.activity.GuideActivity;
import com.lanbelia.sincere.activity.HomePageActivity;
import com.lanbelia.sincere.activity.MainMarkActivity;
import com.lanbelia.sincere.activity.MainSettingActivity;
import com.lanbelia.sincere.activity.ShareToSina;
import com.lanbelia.sincere.activity.ShareToSinaLogin;
import com.lanbelia.sincere.activity.ShareToTencent;
import com.lanbelia.sincere.activity.ShareToTencentLogin;
import com.lanbelia.sincere.activity.SplashActivity;
import com.lanbelia.sincere.entity.LoginUser;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.storage.DBUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The jobs of the settings screen: sharing, feedback, update check, about, tutorial, mark page, sound. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends StandInCase {
	/**
	 * Unique per test, so the server's feedback for this account holds only what this test sent.
	 */
	private String email;

	@Before
	public void setUp() throws Exception {
		email = "set" + System.nanoTime() + "@test.example";
		// Registering does not leave a session; the base class has just dropped any earlier one.
		assertEquals("suc", GameLib.getInstance(app).register(email, "pw", "pw", "1", "a").result);
		DBUtil.addLoginUser(app, new LoginUser(email, "pw"));
	}

	/** The page a WebView would load from url, through the proxy setting. */
	private static String page(String url) throws Exception {
		// java.net.URL honours the http.proxy properties StandIn sets, so this reaches the server.
		// Under Robolectric the WebView only records the URL it was given.
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Reads 4 KB at a time until read returns -1 at the end of the stream.
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		in.close();
		// Decoded as UTF-8 so that the page's texts compare equal to the test's strings.
		return out.toString("UTF-8");
	}

	/** Taps the link of the login screen's page, as the WebView would hand it to its client. */
	private static void authorize(Activity login, int webViewId) throws Exception {
		WebView web = (WebView) login.findViewById(webViewId);
		// Only the first href on the page is used, and the test fails if there is none.
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(page(shadowOf(web).getLastLoadedUrl()));
		assertTrue(m.find());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1));
	}

	private String pref(String name) {
		// "0" when no token is stored; the tests treat it as not yet authorized.
		return app.getSharedPreferences(name, Context.MODE_PRIVATE).getString("token", "0");
	}

	@Test
	public void sinaShareAuthorizesOnceThenPosts() throws Exception {
		Activity settings = Screens.launch(MainSettingActivity.class, null);
		settings.findViewById(R.id.setting_button_share).performClick();
		settings.findViewById(R.id.setting_sinashare).performClick();
		// follow() pushes the login screen that the share button started.
		Activity login = Screens.follow();
		assertEquals(ShareToSinaLogin.class, login.getClass());

		authorize(login, R.id.sina_webView);
		Activity share = Screens.follow();
		assertEquals(ShareToSina.class, share.getClass());
		// The token is stored in the background, so the test idles until the "sina" prefs hold
		// something other than "0".
		Screens.waitFor(() -> !pref("sina").equals("0"));

		share.findViewById(R.id.sina_button_send).performClick();
		// Sending with an empty text shows no dialog.
		assertFalse(Screens.texts().contains("[dialog]"));
		((EditText) share.findViewById(R.id.sina_editText)).setText("一起来玩非诚勿扰");
		share.findViewById(R.id.sina_button_send).performClick();
		// Lets the post finish and its result dialog appear.
		Screens.follow();
		assertTrue(Screens.texts(), Screens.texts().contains("[dialog]分享成功"));

		// A second launch with the token kept goes straight to ShareToSina with no login screen,
		// which is the "once" in the test's name.
		settings = Screens.launch(MainSettingActivity.class, null);
		settings.findViewById(R.id.setting_button_share).performClick();
		settings.findViewById(R.id.setting_sinashare).performClick();
		assertEquals(ShareToSina.class, Screens.follow().getClass());
	}

	@Test
	public void tencentShareAuthorizesOnceThenPosts() throws Exception {
		Activity settings = Screens.launch(MainSettingActivity.class, null);
		settings.findViewById(R.id.setting_button_share).performClick();
		settings.findViewById(R.id.setting_tenxinshare).performClick();
		Activity login = Screens.follow();
		assertEquals(ShareToTencentLogin.class, login.getClass());

		authorize(login, R.id.tencent_webView);
		Activity share = Screens.follow();
		assertEquals(ShareToTencent.class, share.getClass());
		Screens.waitFor(() -> !pref("tencent").equals("0"));

		// nanoTime makes the text unique, so finding it among the server's posts proves that this
		// post arrived.
		String text = "我在玩非诚勿扰 " + System.nanoTime();
		((EditText) share.findViewById(R.id.tencent_editText)).setText(text);
		share.findViewById(R.id.tencent_button_send).performClick();
		Screens.follow();
		assertTrue(Screens.texts(), Screens.texts().contains("[dialog]分享成功"));
		assertTrue(StandIn.server().weiboPosts().contains(text));

		settings = Screens.launch(MainSettingActivity.class, null);
		settings.findViewById(R.id.setting_button_share).performClick();
		settings.findViewById(R.id.setting_tenxinshare).performClick();
		assertEquals(ShareToTencent.class, Screens.follow().getClass());
	}

	@Test
	public void aWrongVerifierOrAnUnknownTokenIsRefused() throws Exception {
		Activity settings = Screens.launch(MainSettingActivity.class, null);
		settings.findViewById(R.id.setting_button_share).performClick();
		settings.findViewById(R.id.setting_sinashare).performClick();
		Activity login = Screens.follow();
		WebView web = (WebView) login.findViewById(R.id.sina_webView);
		// The real request token is read from the login URL, so the callback below pairs it with a
		// made-up verifier.
		String token = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("oauth_token");
		// Fetches the page as authorize() does, but its link is not used.
		page(shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"lanbelia://sina?oauth_token=" + token + "&oauth_verifier=guessed");
		// The share screen still opens, but it shows a dialog containing 401 and no token is
		// stored.
		assertEquals(ShareToSina.class, Screens.follow().getClass());
		Screens.waitFor(() -> Screens.texts().contains("[dialog]"));
		assertTrue(Screens.texts(), Screens.texts().contains("401"));
		assertEquals("0", pref("sina"));

		// Tokens the server never issued are written straight into the prefs, so no login screen
		// appears and the refusal comes when sending.
		app.getSharedPreferences("tencent", Context.MODE_PRIVATE).edit().putString("token", "forged")
				.putString("secret", "forged").commit();
		settings = Screens.launch(MainSettingActivity.class, null);
		settings.findViewById(R.id.setting_button_share).performClick();
		settings.findViewById(R.id.setting_tenxinshare).performClick();
		Activity share = Screens.follow();
		((EditText) share.findViewById(R.id.tencent_editText)).setText("hello");
		share.findViewById(R.id.tencent_button_send).performClick();
		Screens.follow();
		assertTrue(Screens.texts(), Screens.texts().contains("[dialog]401"));
	}

	@Test
	public void emailAndSmsShareOpenTheirApps() throws Exception {
		Activity settings = Screens.launch(MainSettingActivity.class, null);
		settings.findViewById(R.id.setting_button_share).performClick();
		// The share button opens a bottom panel that holds the share choices.
		assertTrue(settings.findViewById(R.id.setting_bottom_back).isShown());
		settings.findViewById(R.id.setting_emailshare).performClick();
		// Read straight from the queue: follow() is not called, and it would drop an intent that
		// has no component.
		Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		// The chooser carries the actual send intent in EXTRA_INTENT.
		mail = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		settings.findViewById(R.id.setting_messageshare).performClick();
		Intent sms = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());

		// A tap outside the panel closes it and unchecks the share toggle.
		settings.findViewById(R.id.setting_fulllayout).performClick();
		assertFalse(settings.findViewById(R.id.setting_bottom_back).isShown());
		assertFalse(((ToggleButton) settings.findViewById(R.id.setting_button_share)).isChecked());
	}

	@Test
	public void feedbackIsSentAndKept() throws Exception {
		Activity settings = Screens.launch(MainSettingActivity.class, null);
		settings.findViewById(R.id.setting_button_suggest).performClick();
		Activity advice = Screens.follow();
		assertEquals(AdviceBack.class, advice.getClass());
		EditText content = (EditText) advice.findViewById(R.id.advice_back_content);
		// The send button stays unclickable while the text is empty or only spaces.
		assertFalse(advice.findViewById(R.id.advice_back_send).isClickable());
		content.setText("   ");
		assertFalse(advice.findViewById(R.id.advice_back_send).isClickable());
		content.setText("希望多一些问题");
		assertTrue(advice.findViewById(R.id.advice_back_send).isClickable());
		advice.findViewById(R.id.advice_back_send).performClick();
		Screens.follow();
		assertTrue(Screens.texts(), Screens.texts().contains("[dialog]意见反馈发送成功"));
		// The server holds exactly this one feedback text for this account.
		assertEquals(Arrays.asList("希望多一些问题"), StandIn.server().feedbackOf(email));

		// Pressing OK on the dialog also closes the feedback screen, bringing back the settings
		// screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_button_ok).performClick();
		assertEquals(MainSettingActivity.class, Screens.follow().getClass());
	}

	@Test
	public void anOlderVersionIsOfferedTheUpdateLink() throws Exception {
		// The installed versionName is set to 1.9 for this test only, which makes the check offer
		// an update.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		Activity settings = Screens.launch(MainSettingActivity.class, null);
		settings.findViewById(R.id.setting_button_update).performClick();
		Screens.waitFor(() -> Screens.texts().contains("[dialog]发现新版本您需要更新版本"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_button_ok).performClick();
		// OK starts a view of the download link with the channel_id string resource appended, and
		// the settings screen finishes.
		Intent browser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://api.example/android/sincere.apk?channel_id="
				+ app.getString(R.string.channel_id), browser.getDataString());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void theNewestOrAnUnreadableVersionGetsNoLink() throws Exception {
		Activity settings = Screens.launch(MainSettingActivity.class, null);
		settings.findViewById(R.id.setting_button_update).performClick();
		Screens.waitFor(() -> Screens.texts().contains("[dialog]已经是最新版本，不需要更新"));

		// With a versionName such as "beta", the check shows a message different from the
		// newest-version one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "beta";
		settings.findViewById(R.id.setting_button_update).performClick();
		Screens.waitFor(() -> Screens.texts().contains("[dialog]未获取到版本信息，请稍后重试"));
	}

	@Test
	public void aboutShowsTheVersionAndRatesInTheMarket() throws Exception {
		Activity settings = Screens.launch(MainSettingActivity.class, null);
		settings.findViewById(R.id.setting_button_about).performClick();
		Activity about = Screens.follow();
		assertEquals(About.class, about.getClass());
		assertTrue(Screens.texts(), Screens.texts().contains("当前版本:2.0"));

		// With checkActivities(true), starting an intent that nothing resolves throws, so with no
		// market app installed the screen must show its dialog instead.
		shadowOf(app).checkActivities(true);
		about.findViewById(R.id.about_score).performClick();
		assertTrue(Screens.texts(), Screens.texts().contains("[dialog]抱歉，检测到您手机中未安装应用市场软件，无法完成打分。"));

		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.example.market";
		store.activityInfo.name = "Details";
		// Once an activity resolves the market details URI, the same click starts it.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
		about.findViewById(R.id.about_score).performClick();
		assertEquals(market.getData(), shadowOf(about).getNextStartedActivity().getData());
	}

	@Test
	public void tutorialTurnsItsPages() throws Exception {
		Activity settings = Screens.launch(MainSettingActivity.class, null);
		settings.findViewById(R.id.setting_button_teach).performClick();
		Activity guide = Screens.follow();
		assertEquals(GuideActivity.class, guide.getClass());
		ViewFlipper pages = (ViewFlipper) guide.findViewById(R.id.guide_viewPager);
		assertEquals(0, pages.getDisplayedChild());
		// A swipe from x=300 to x=100 at the same y over 40 ms; swiping left moves to page 1.
		long t = SystemClock.uptimeMillis();
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals(1, pages.getDisplayedChild());

		guide.findViewById(R.id.guide_button_back).performClick();
		assertEquals(MainSettingActivity.class, Screens.follow().getClass());
	}

	@Test
	public void markPageOpensFromHomeAndFromTheMenu() throws Exception {
		// Following on from SplashActivity ends on HomePageActivity.
		Activity home = Screens.launch(SplashActivity.class, null);
		assertEquals(HomePageActivity.class, home.getClass());
		home.findViewById(R.id.homepage_button_mark).performClick();
		Activity mark = Screens.follow();
		assertEquals(MainMarkActivity.class, mark.getClass());
		String url = shadowOf((WebView) mark.findViewById(R.id.mark_webView)).getLastLoadedUrl();
		// Fetched through the proxy to check that the WebView was given the mark page's URL.
		assertTrue(page(url).contains("给我们评分"));
		mark.findViewById(R.id.mark_button_back).performClick();
		assertEquals(HomePageActivity.class, Screens.follow().getClass());

		home.findViewById(R.id.homepage_button_setting).performClick();
		Activity settings = Screens.follow();
		assertEquals(MainSettingActivity.class, settings.getClass());
		// R.id.open opens the menu that holds the button to the mark page. Opening the mark page
		// finishes the settings screen.
		settings.findViewById(R.id.open).performClick();
		settings.findViewById(R.id.homepage_button_page).performClick();
		assertEquals(MainMarkActivity.class, Screens.follow().getClass());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void soundTurnedOffInSettingsIsOffInTheGame() throws Exception {
		Activity settings = Screens.launch(MainSettingActivity.class, null);
		ToggleButton sound = (ToggleButton) settings.findViewById(R.id.setting_toggleButton_sound);
		assertTrue(sound.isChecked());
		sound.performClick();
		// Off is stored as int 0 in the "sound" prefs; 1 is the default read when the key is
		// unset.
		assertEquals(0, app.getSharedPreferences("sound", Context.MODE_PRIVATE).getInt("sound", 1));

		// Each launch replaces the stack. The game menu's toggle shows checked after settings
		// turned sound off. Clicking it makes the settings toggle checked again on the next
		// launch.
		Activity game = Screens.launch(FillinformationActivity.class, null);
		ToggleButton mute = (ToggleButton) game.findViewById(R.id.game_menu_toggleButton_sound);
		assertTrue(mute.isChecked());
		mute.performClick();
		assertTrue(((ToggleButton) Screens.launch(MainSettingActivity.class, null)
				.findViewById(R.id.setting_toggleButton_sound)).isChecked());
	}
}
