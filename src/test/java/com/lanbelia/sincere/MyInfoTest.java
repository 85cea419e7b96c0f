/*
 * Drives the four tabs of the "my info" screen (basic info, friend requirements, question answers
 * and photos) and checks each change twice: once on screen and once by reading it back from the
 * server through a fresh login. Each test creates a player, saves its login, launches the splash
 * screen and follows the home page's right menu into FriendInfoActivity2. The helpers share the
 * app's state, and their order matters. The stored() read unregisters the app's GameLib before
 * logging in again, so it must come after the on-screen checks. pick() and dialogText() always act
 * on the latest dialog that ShadowDialog recorded.
 */
package com.lanbelia.sincere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanbelia.sincere.activity.FriendInfoActivity2;
import com.lanbelia.sincere.activity.HomePageActivity;
import com.lanbelia.sincere.activity.SplashActivity;
import com.lanbelia.sincere.entity.LoginUser;
import com.lanbelia.sincere.entity.PersonInfo2;
import com.lanbelia.sincere.entity.PhotoInfo;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.storage.DBUtil;
import com.lanbelia.sincere.wheelviewfolder.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** My info (J33–J36): the four tabs of FriendInfoActivity2 against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest extends StandInCase {

	/** Starts the app with the player's saved login and opens "my info" from the home page's right menu. */
	private Activity openMyInfo(String email) throws Exception {
		// Saving the login first is what lets the splash screen sign in by itself instead of
		// stopping at a login form.
		DBUtil.addLoginUser(app, new LoginUser(email, "pw"));
		Activity home = Screens.launch(SplashActivity.class, null);
		// Game info arrives asynchronously after launch, so the menu buttons are pressed only once
		// it is present.
		Screens.waitFor(() -> app.getGameInfo() != null);
		home.findViewById(R.id.homepage_toggleButton_more).performClick();
		home.findViewById(R.id.homepage_button_myinfo).performClick();
		// Screens.follow() is expected to return the activity that the click started, and the
		// class check confirms that the menu reached FriendInfoActivity2.
		Activity info = Screens.follow();
		assertEquals(FriendInfoActivity2.class, info.getClass());
		return info;
	}

	/** The stand-in's view of the player, read through a session of its own. */
	private PersonInfo2 stored(String email, boolean condition) throws Exception {
		// Unregistering the app's instance before the new login keeps the read from going through
		// the screen's own session.
		GameLib.getInstance(app).unregister(app);
		lib().login(email, "pw");
		// With condition true, the player's requirement fields are read back, such as p_age_max or
		// p_condition; with false, the profile fields are read, such as u_name or u_height.
		return (condition ? lib().getUserCondition() : lib().getUserProfile()).personInfo;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The message view is looked up only when a dialog exists, because getLatestDialog() is
		// null before any dialog was shown.
		TextView message = d == null ? null : (TextView) d.findViewById(R.id.dialog_message_textView_message);
		// Returns the empty string for no dialog, a dialog without that message view, or a
		// dismissed one, so waitFor keeps polling until the exact text is on screen.
		return message != null && d.isShowing() ? message.getText().toString() : "";
	}

	/**
	 * Turns the wheel of the picker dialog now showing to value and confirms; its items are the list
	 * key of date.txt from first on (null: the whole list).
	 */
	private void pick(String key, String first, String value) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		// The full list from date.txt serves as the index space; the wheel's own items are assumed
		// to be this list cut to start at first.
		List<String> all = Arrays.asList(app.getJsonDataForApp().jsonArrayToStringArray("date.txt", key));
		WheelView wheel = (WheelView) d.findViewById(R.id.common_dialog_status);
		// The wheel item is the value's list position minus first's position; for instance, with
		// first at index 7 and value at index 22, the wheel is set to item 15. If value is missing
		// from the list, indexOf gives -1 and the index goes wrong.
		wheel.setCurrentItem(all.indexOf(value) - (first == null ? 0 : all.indexOf(first)));
		d.findViewById(R.id.common_dialog_confirm).performClick();
	}

	private File png(String name) throws Exception {
		// Writes a small, solid red 40 by 50 PNG so the upload path gets a real, decodable image
		// file rather than an empty one.
		Bitmap b = Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		// The file goes in the app's private files directory, and the same name is overwritten on
		// each call.
		File f = new File(app.getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/** Opens the gallery from the photo frame and hands back a picked file as a file:// uri. */
	private void pickFromGallery(Activity info) throws Exception {
		info.findViewById(R.id.friendinfophoto_frame).performClick();
		info.findViewById(R.id.friendinfo_frame_selectphotobutton).performClick();
		ShadowActivity shadow = shadowOf(info);
		// The start request is removed from the shadow's queue, so each call checks the next
		// activity that was started for a result.
		Intent chooser = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("picked.png"))));
	}

	@Test
	public void editedBasicInfoIsSavedAndShownOnTheHomePage() throws Exception {
		// Screens.player returns the email of a newly created player; the expected values below
		// are that player's initial profile.
		String email = Screens.player("1", "阿强");
		Activity info = openMyInfo(email);
		// The form is filled only after the profile is loaded, so waiting on the nickname is what
		// makes the following reads meaningful.
		Screens.waitFor(() -> text(info, R.id.friendinfo_basicinfo_nickname).equals("阿强"));
		assertEquals("170", text(info, R.id.friendinfo_basicinfo_bodyheight));
		assertEquals("北京市", text(info, R.id.friendinfo_basicinfo_addressprovince));
		assertEquals("大学", text(info, R.id.friendinfo_basicinfo_education));

		((EditText) info.findViewById(R.id.friendinfo_basicinfo_nickname)).setText("强哥");
		info.findViewById(R.id.friendinfo_basicinfo_bodyheight).performClick();
		// With first null, the wheel index is the value's absolute position in the
		// bodyheightsscope list.
		pick("bodyheightsscope", null, "176");
		assertEquals("176", text(info, R.id.friendinfo_basicinfo_bodyheight));
		info.findViewById(R.id.friendinfo_basicinfo_infocontinue).performClick();
		// Saving is asynchronous, so the test polls for the result dialog rather than reading it
		// right after the click.
		Screens.waitFor(() -> dialogText().equals("信息重置成功!"));

		info.findViewById(R.id.friendinfo_imageback).performClick();
		Activity home = Screens.follow();
		assertEquals(HomePageActivity.class, home.getClass());
		// The home page's name label must show the edited nickname, not the old one.
		Screens.waitFor(() -> text(home, R.id.homepage_textView_name).equals("强哥"));
		// The profile read (false) must hold both the typed nickname and the height picked on the
		// wheel.
		PersonInfo2 me = stored(email, false);
		assertEquals("强哥", me.u_name);
		assertEquals("176", me.u_height);
	}

	@Test
	public void basicInfoWithABlankNameIsNotSaved() throws Exception {
		String email = Screens.player("0", "小美");
		Activity info = openMyInfo(email);
		Screens.waitFor(() -> text(info, R.id.friendinfo_basicinfo_nickname).equals("小美"));
		((EditText) info.findViewById(R.id.friendinfo_basicinfo_nickname)).setText(" ");
		info.findViewById(R.id.friendinfo_basicinfo_infocontinue).performClick();
		// Read without waiting, which shows that the rejection dialog appears during the click
		// itself and does not depend on a server reply.
		assertEquals("请检查您的资料是否填写完毕", dialogText());
		Screens.follow();
		// The server still has the original name, so nothing was sent.
		assertEquals("小美", stored(email, false).u_name);
	}

	@Test
	public void changedRequirementsAreSaved() throws Exception {
		String email = Screens.player("1", "阿强");
		Activity info = openMyInfo(email);
		// Selecting the requirements tab loads them asynchronously; the upper age bound being 35
		// is the sign that they have arrived.
		info.findViewById(R.id.friendinfo_friendrequire).performClick();
		Screens.waitFor(() -> text(info, R.id.friendinfo_friendrequire_ageto).equals("35"));
		assertEquals("25", text(info, R.id.friendinfo_friendrequire_agestart));
		assertEquals("任意", text(info, R.id.friendinfo_friendrequire_addresscity));

		info.findViewById(R.id.friendinfo_friendrequire_ageto).performClick();
		// The upper age wheel starts at the current lower bound of 25, so "40" is counted from
		// there instead of from the list's head.
		pick("agescope", "25", "40");
		// Toggling this checkbox is what changes the stored p_condition value that is compared
		// below.
		info.findViewById(R.id.friendinfo_checkboxage).performClick();
		info.findViewById(R.id.friendinfo_friendrequire_infocontinue).performClick();
		Screens.waitFor(() -> dialogText().equals("征友要求信息重置成功！"));

		// Read through the requirements branch (true), since the age range and p_condition are not
		// part of the profile.
		PersonInfo2 me = stored(email, true);
		assertEquals("40", me.p_age_max);
		// Compared as the exact string the server returns after the age box was clicked.
		assertEquals("256", me.p_condition);
	}

	@Test
	public void requirementsWithAReversedRangeAreNotSaved() throws Exception {
		String email = Screens.player("0", "小美");
		Activity info = openMyInfo(email);
		info.findViewById(R.id.friendinfo_friendrequire).performClick();
		Screens.waitFor(() -> text(info, R.id.friendinfo_friendrequire_ageto).equals("35"));

		info.findViewById(R.id.friendinfo_friendrequire_agestart).performClick();
		// Raises the lower age bound to 40, above the upper bound of 35, to make the range
		// reversed.
		pick("agescope", null, "40");
		info.findViewById(R.id.friendinfo_friendrequire_bodyhighstart).performClick();
		// Sets the lower height bound to the list's open-ended top entry so that the height range
		// is reversed as well.
		pick("bodyheightsscope", null, "195以上");
		info.findViewById(R.id.friendinfo_friendrequire_infocontinue).performClick();
		// Both checks report at once, so each dialog that was shown is inspected rather than only
		// the latest one.
		Screens.follow();
		String shown = "";
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView message = (TextView) d.findViewById(R.id.dialog_message_textView_message);
			// Only dialogs still showing and carrying a message view count, each followed by "|";
			// the order in which they were shown fixes the expected string.
			shown += d.isShowing() && message != null ? message.getText() + "|" : "";
		}
		assertEquals("您的年龄范围输入有误请检查|您的身高范围输入有误请检查|", shown);

		PersonInfo2 me = stored(email, true);
		// Neither lower bound reached the server; 25 and 155 are the player's initial values.
		assertEquals("25", me.p_age_min);
		assertEquals("155", me.p_height_min);
	}

	@Test
	public void aChangedAnswerIsSaved() throws Exception {
		String email = Screens.player("1", "阿强");
		Activity info = openMyInfo(email);
		info.findViewById(R.id.friendinfo_questionanswer).performClick();
		// The question rows are built in code with plain numeric ids, so the wait is on group 101
		// existing rather than on a layout id.
		Screens.waitFor(() -> info.findViewById(101) != null);
		// Each radio button id is its group id with one more digit, so 1011 and 1022 are the
		// stored answers of groups 101 and 102.
		assertEquals(1011, ((RadioGroup) info.findViewById(101)).getCheckedRadioButtonId());
		assertEquals(1022, ((RadioGroup) info.findViewById(102)).getCheckedRadioButtonId());

		((RadioButton) info.findViewById(1013)).performClick();
		// Only the changed answer matters here; the other group is left as loaded.
		info.findViewById(R.id.friendinfo_question_infocontinue).performClick();
		Screens.waitFor(() -> dialogText().equals("答案修改成功！"));

		GameLib.getInstance(app).unregister(app);
		lib().login(email, "pw");
		// The first question's stored answer must equal the id of the button that was clicked.
		assertEquals("1013", lib().getUserQuestion("1", "10").questionList.get(0).answer);
	}

	@Test
	public void photosFromTheGalleryAndTheCameraAreUploadedThenOneIsMadeMainAndOneDeleted() throws Exception {
		String email = Screens.player("0", "小美");
		Activity info = openMyInfo(email);
		ShadowActivity shadow = shadowOf(info);
		info.findViewById(R.id.friendinfo_photo).performClick();
		// Ten free slots is the start state for a player with no photos; the count text is the
		// only sign that the photo tab has loaded.
		Screens.waitFor(() -> text(info, R.id.friendinfo_photonum).equals("您还可以上传10张照片"));
		Gallery gallery = (Gallery) info.findViewById(R.id.friendinfophoto_photolist);

		pickFromGallery(info);
		// A picked image shows a preview in the frame, which must be clicked before the upload
		// button becomes usable.
		assertTrue(info.findViewById(R.id.friendinfophoto_image).isShown());
		info.findViewById(R.id.friendinfophoto_image).performClick();
		info.findViewById(R.id.friendinfo_image_uploadbutton).performClick();
		Screens.waitFor(() -> dialogText().equals("照片上传成功！"));
		assertEquals("您还可以上传9张照片", text(info, R.id.friendinfo_photonum));

		// From the camera: it writes the file the app named; the upload button under the frame sends it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		info.findViewById(R.id.friendinfophoto_frame).performClick();
		info.findViewById(R.id.friendinfo_frame_photobutton).performClick();
		// The camera request carries the path in EXTRA_OUTPUT; a camera writes there and returns
		// no data, so null is passed below.
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// renameTo moves the test PNG onto that path and fails if the target directory is missing;
		// the assertion catches that case early.
		assertTrue(png("shot.png").renameTo(new File(output.getPath())));
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		info.findViewById(R.id.friendinfo_photo_skip).performClick();
		Screens.waitFor(() -> text(info, R.id.friendinfo_photonum).equals("您还可以上传8张照片"));
		// Two photos are expected in the order they were added, gallery first and camera second,
		// which the positions clicked below rely on.
		assertEquals(2, gallery.getAdapter().getCount());

		// The camera's photo becomes the main one, then the gallery's is deleted.
		gallery.performItemClick(null, 1, 1);
		info.findViewById(R.id.friendinfo_photo_figurebutton).performClick();
		Screens.waitFor(() -> dialogText().equals("形象照片已经设置成功！"));
		// The id is taken after the main-photo change so it can be matched with the single photo
		// that is left on the server.
		String mainId = ((PhotoInfo) gallery.getAdapter().getItem(1)).id;
		// Position 0 is the gallery photo, which is then deleted.
		gallery.performItemClick(null, 0, 0);
		info.findViewById(R.id.friendinfo_photo_deletephotobutton).performClick();
		Screens.waitFor(() -> dialogText().equals("照片删除成功！"));
		// Deleting frees a slot, so the count goes from 8 back to 9.
		assertEquals("您还可以上传9张照片", text(info, R.id.friendinfo_photonum));
		assertEquals(1, gallery.getAdapter().getCount());

		GameLib.getInstance(app).unregister(app);
		lib().login(email, "pw");
		List<PhotoInfo> photos = lib().getAllPhoto().photoInfo;
		assertEquals(1, photos.size());
		// The photo left must be the one made main, and its flag must read "1".
		assertEquals(mainId, photos.get(0).id);
		assertEquals("1", photos.get(0).isMainPhoto);
	}

	@Test
	public void theTenthPhotoFillsTheAlbumAndNothingIsUploadedWithoutAPick() throws Exception {
		String email = Screens.player("1", "阿强");
		// Nine photos are uploaded straight through the library before the app starts, so the
		// screen opens with one free slot.
		lib().login(email, "pw");
		String path = png("old.png").getPath();
		for (int i = 0; i < 9; i++) {
			assertEquals("suc", lib().addPictureParse(path).result);
		}
		// The library's session ends before the app launches, so the app signs in with its own
		// session.
		lib().unregister(app);
		Activity info = openMyInfo(email);
		info.findViewById(R.id.friendinfo_photo).performClick();
		Screens.waitFor(() -> text(info, R.id.friendinfo_photonum).equals("您还可以上传1张照片"));
		// Pressing the skip button with nothing picked shows the prompt during the click, with no
		// upload attempted.
		info.findViewById(R.id.friendinfo_photo_skip).performClick();
		assertEquals("请选择要上传的照片", dialogText());

		pickFromGallery(info);
		info.findViewById(R.id.friendinfo_photo_skip).performClick();
		// After the tenth photo, the count switches to a different "full" wording instead of "0
		// left".
		Screens.waitFor(() -> text(info, R.id.friendinfo_photonum).equals("您的照片已经上传10张"));
		// With the album full, the pick frame and the upload button are both hidden, so no
		// eleventh photo can be started.
		assertFalse(info.findViewById(R.id.friendinfophoto_framelayout).isShown());
		assertFalse(info.findViewById(R.id.friendinfo_photo_skip).isShown());

		lib().login(email, "pw");
		// This login runs while the app's own session is still registered; the album count must be
		// exactly ten.
		assertEquals(10, lib().getAllPhoto().photoInfo.size());
	}
}
