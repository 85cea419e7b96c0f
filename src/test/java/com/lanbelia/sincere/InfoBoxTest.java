/*
 * Checks the info box screen's three lists (partners held by hand, pursued people and the last
 * round's guests) against the server reached through GameLib. Each test registers a player with
 * Screens.player and logs the library in. When a partner is needed, the test plays a round through
 * winRound, then opens the box from the home page's menu. Free seats and counts are read from the
 * server before and after each change, so the assertions follow what the server reports rather
 * than fixed totals.
 */
package com.lanbelia.sincere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelia.sincere.activity.BuyUseChoose;
import com.lanbelia.sincere.activity.HomePageActivity;
import com.lanbelia.sincere.activity.LikeGirlAddActivity;
import com.lanbelia.sincere.activity.LikeGirlSendActivity;
import com.lanbelia.sincere.activity.MainInfoActivity;
import com.lanbelia.sincere.activity.MainRankActivity;
import com.lanbelia.sincere.activity.MessageActivity;
import com.lanbelia.sincere.activity.PersonHandInfoDetailActivity;
import com.lanbelia.sincere.activity.SendBuyGift;
import com.lanbelia.sincere.activity.SplashActivity;
import com.lanbelia.sincere.activity.ToolDetailActivity;
import com.lanbelia.sincere.adapter.HandGirlAdapter;
import com.lanbelia.sincere.adapter.LastGirlsAdapter;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.entity.InfoBox;
import com.lanbelia.sincere.entity.LoginUser;
import com.lanbelia.sincere.entity.Paper;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.entity.Tool;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.storage.DBUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The info box (J22–J24, J46–J47): partners, pursued people and the last round's guests, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InfoBoxTest extends StandInCase {

	/** Plays the player's next round through GameLib to holding hands (a new player's first round always can) and quits it. */
	static PersonInfo winRound(GameLib lib) throws Exception {
		// startGame returns the round's people, and the first of keepLightList is the one pursued
		// throughout.
		GameInfo round = lib.startGame();
		String lit = round.keepLightList.get(0);
		lib.gameCheckLove(lit);
		// The question stage is answered only when the light-off reply moves to step 4, with every
		// still-lit id joined by commas.
		if ("4".equals(lib.gameOffLight().step)) {
			lib.gameQuestion(String.join(",", round.keepLightList));
		}
		// Choosing that same person must give step 100; any other reply fails the round here.
		assertEquals("100", lib.gameMenChoose("1", lit, lit).step);
		lib.gameOver();
		// The partner is looked up in the round's own list, so its name and id match what the box
		// will show.
		return round.getPersonInfoById(lit);
	}

	/** Starts the app with the player's saved login; the home page is in front once logged in. */
	static Activity home(MyApplication app, String email) throws Exception {
		// The library is signed out and the login saved, so the splash screen signs in by itself
		// from the saved user.
		GameLib.getInstance(app).unregister(app);
		DBUtil.addLoginUser(app, new LoginUser(email, "pw"));
		Activity home = Screens.launch(SplashActivity.class, null);
		assertEquals(HomePageActivity.class, home.getClass());
		// Sign-in completes asynchronously; once the game info is set, the home page has its data.
		Screens.waitFor(() -> app.getGameInfo() != null);
		return home;
	}

	/** Opens the home page's left menu and follows one of its buttons. */
	static Activity menu(int button) throws Exception {
		Activity home = Screens.front();
		// The toggle opens the menu before the button is clicked; follow then runs what the click
		// posted.
		home.findViewById(R.id.homepage_toggleButton_state).performClick();
		home.findViewById(button).performClick();
		return Screens.follow();
	}

	/** Taps OK on the message dialog in front and follows. */
	static Activity ok() throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_button_ok).performClick();
		return Screens.follow();
	}

	private Activity openBox(String email) throws Exception {
		home(app, email);
		Activity info = menu(R.id.homepage_button_info);
		assertEquals(MainInfoActivity.class, info.getClass());
		return info;
	}

	/** The hand grid once the box has loaded and its first cell is laid out. */
	private static GridView cells(Activity info) throws Exception {
		GridView g = (GridView) info.findViewById(R.id.hand_girl_list);
		TextView tab = (TextView) info.findViewById(R.id.hand_girl);
		// Both the tab's count title and a laid-out first cell are awaited, because the grid fills
		// only after the box reply arrives.
		Screens.waitFor(() -> tab.getText().toString().startsWith("牵手成功(") && g.getChildCount() > 0);
		return g;
	}

	/**
	 * A man wins a partner and sees it in the first cell and on its detail screen. Deleting it
	 * must give the server's free box count back by one.
	 */
	@Test
	public void partnersWonShowInTheHandBoxAndDeletingOneFreesItsSeat() throws Exception {
		String email = Screens.player("1", "阿强");
		lib().login(email, "pw");
		PersonInfo partner = winRound(lib());
		// freeBox is read before the box opens, so the grid size can be worked out from it.
		int free = Integer.parseInt(lib().getHandInfoBox("1", "10").freeBox);

		Activity info = openBox(email);
		GridView grid = cells(info);
		assertEquals("牵手成功(1)", ((TextView) info.findViewById(R.id.hand_girl)).getText().toString());
		// The grid holds the partner, one cell per two free seats and the add cell; with 4 free
		// that is 1 + 2 + 1 = 4, and with 3 free the integer division gives 1 + 1 + 1 = 3.
		assertEquals(1 + free / 2 + 1, grid.getCount());
		assertEquals(partner.u_name, ((TextView) grid.getChildAt(0).findViewById(R.id.hand_item_textView_name)).getText().toString());

		grid.getChildAt(0).performClick();
		Activity detail = Screens.follow();
		assertEquals(PersonHandInfoDetailActivity.class, detail.getClass());
		assertTrue(Screens.texts().contains(partner.u_name));
		detail.findViewById(R.id.person_detail_button_delete).performClick();
		Screens.waitFor(() -> Screens.texts().contains("删除成功!"));

		// OK on the success dialog returns to the same MainInfoActivity instance, which then
		// reloads to a count of 0.
		assertEquals(info, ok());
		Screens.waitFor(() -> Screens.texts().contains("牵手成功(0)"));
		InfoBox box = lib().getHandInfoBox("1", "10");
		assertEquals("0", box.maxCount);
		// The deleted seat is given back: maxCount drops to 0 and freeBox rises by one.
		assertEquals(free + 1, Integer.parseInt(box.freeBox));
	}

	/**
	 * The detail's send button must open MessageActivity with a Paper for the partner's member id.
	 */
	@Test
	public void aPartnerGetsANoteFromTheirDetail() throws Exception {
		String email = Screens.player("0", "小红");
		lib().login(email, "pw");
		PersonInfo partner = winRound(lib());

		Activity info = openBox(email);
		cells(info).getChildAt(0).performClick();
		Activity detail = Screens.follow();
		detail.findViewById(R.id.person_detail_button_send).performClick();
		Activity talk = Screens.follow();
		assertEquals(MessageActivity.class, talk.getClass());
		assertEquals(partner.member_id, ((Paper) talk.getIntent().getSerializableExtra("paper")).member_id);
	}

	/**
	 * Holding a seat tool, the add cell offers use or buy, and using it adds one free seat. Once
	 * the tool is gone, the same cell opens the purchase screen for tool 3 instead.
	 */
	@Test
	public void theAddCellUsesAHeldSeatToolOrOpensItsPurchase() throws Exception {
		String email = Screens.player("1", "阿强"); // the guide gave one seat tool
		lib().login(email, "pw");
		int free = Integer.parseInt(lib().getHandInfoBox("1", "10").freeBox);

		Activity info = openBox(email);
		GridView grid = cells(info);
		addButton(grid).performClick();
		Activity choose = Screens.follow();
		assertEquals(BuyUseChoose.class, choose.getClass());
		choose.findViewById(R.id.buy_use_use_button).performClick();
		Screens.waitFor(() -> Screens.texts().contains("成功使用道具"));
		assertEquals(MainInfoActivity.class, ok().getClass());
		InfoBox box = lib().getHandInfoBox("1", "10");
		assertEquals(free + 1, Integer.parseInt(box.freeBox));
		// chairNum reads 0 once the single tool has been used.
		assertEquals("0", box.chairNum);

		// Leaving and reopening the box rebuilds the grid, so the add cell reflects the new tool
		// count.
		info.findViewById(R.id.back).performClick();
		assertEquals(HomePageActivity.class, Screens.follow().getClass());
		addButton(cells(menu(R.id.homepage_button_info))).performClick();
		Activity buy = Screens.follow();
		assertEquals(ToolDetailActivity.class, buy.getClass());
		// The purchase screen receives tool id 3, the same seat tool that theBoxPagesByPageSize
		// uses.
		assertEquals("3", ((Tool) buy.getIntent().getSerializableExtra("tool")).id);
		assertTrue(Screens.texts().contains("好友宝座"));
	}

	/**
	 * Counts the pursued people, adds one more from the rank list on its card, and checks that the
	 * second tab grows by one with that person last. Then checks that the send screen opens a
	 * message to them.
	 */
	@Test
	public void aPursuedPersonFillsTheSecondTabAndGetsANote() throws Exception {
		String email = Screens.player("0", "小红");
		lib().login(email, "pw");
		InfoBox likes = lib().getLikeInfoBox("1", "100");
		int before = likes.memberInfo.size();

		Activity info = openBox(email);
		TextView tab = (TextView) info.findViewById(R.id.like_girl);
		tab.performClick();
		Screens.waitFor(() -> tab.getText().toString().equals("追求对象(" + before + ")"));
		// The empty-list text must show exactly when there are no pursued people.
		assertEquals(before == 0, Screens.texts().contains("没有追求对象"));

		Activity rank = side(info, R.id.homepage_button_top);
		assertEquals(MainRankActivity.class, rank.getClass());
		PersonInfo person = null;
		// The first ranked person not already pursued is chosen, so the add below counts as new.
		for (PersonInfo p : lib().getRankInfo("1", "0", "1", "100").rankMemberInfo) {
			if (person == null && !ids(likes.memberInfo).contains(p.member_id)) {
				person = p;
			}
		}
		// The card is started directly with the person extra, not through a rank row.
		rank.startActivity(new Intent(rank, LikeGirlAddActivity.class).putExtra("person", person));
		Activity card = Screens.follow();
		assertEquals(LikeGirlAddActivity.class, card.getClass());
		assertTrue(card.findViewById(R.id.like_girl_add_layout_add).isShown());
		card.findViewById(R.id.like_girl_add_layout_add).performClick();
		Screens.waitFor(() -> Screens.texts().contains("添加成功！"));
		assertEquals(MainRankActivity.class, ok().getClass());

		info = side(rank, R.id.homepage_button_info);
		TextView tab2 = (TextView) info.findViewById(R.id.like_girl);
		tab2.performClick();
		Screens.waitFor(() -> tab2.getText().toString().equals("追求对象(" + (before + 1) + ")"));
		GridView pursued = (GridView) info.findViewById(R.id.pursue_girl_list);
		// The new person is expected at index before, right after the earlier ones.
		assertEquals(person.member_id, ((PersonInfo) pursued.getAdapter().getItem(before)).member_id);

		info.startActivity(new Intent(info, LikeGirlSendActivity.class).putExtra("person", person));
		Screens.follow().findViewById(R.id.like_girl_send_layout_ok).performClick();
		Activity talk = Screens.follow();
		assertEquals(MessageActivity.class, talk.getClass());
		assertEquals(person.member_id, ((Paper) talk.getIntent().getSerializableExtra("paper")).member_id);
	}

	/**
	 * After a won round the last-round page shows its guests, and a guest other than the partner
	 * opens SendBuyGift showing their name.
	 */
	@Test
	public void theLastRoundsGuestsShowAndOneOpensTheGiftScreen() throws Exception {
		String email = Screens.player("1", "阿强");
		lib().login(email, "pw");
		PersonInfo partner = winRound(lib());

		Activity info = openBox(email);
		info.findViewById(R.id.last_status).performClick();
		ViewGroup pages = (ViewGroup) info.findViewById(R.id.last_guest_viewFlow);
		// The flow is ready once it is showing and holds three pages.
		Screens.waitFor(() -> pages.isShown() && pages.getChildCount() == 3);
		ViewGroup page = (ViewGroup) pages.getChildAt(0);
		// If the first guest on page 0 is the partner, the second guest is used, so the clicked
		// guest is not the partner.
		View guest = page.getChildAt(partner.member_id.equals(((PersonInfo) page.getChildAt(0).getTag()).member_id) ? 1 : 0);
		guest.performClick();
		Activity gift = Screens.follow();
		assertEquals(SendBuyGift.class, gift.getClass());
		assertTrue(Screens.texts().contains(((PersonInfo) guest.getTag()).u_name));
		assertTrue(Screens.texts().contains("购买礼物"));
	}

	/**
	 * Feeds the adapter directly. Ten guests fill one page of eight plus two on a second page, and
	 * a fuller list must then refill that same second page to eight.
	 */
	@Test
	public void fewerThan24LastGuestsFillAPartPageAndAFullerListFillsItAgain() throws Exception {
		String email = Screens.player("1", "阿强");
		lib().login(email, "pw");
		winRound(lib());
		List<PersonInfo> guests = lib().getPreGameInfo().preGameInfo.person24;

		Activity info = openBox(email);
		info.findViewById(R.id.last_status).performClick();
		AdapterView<?> pages = (AdapterView<?>) info.findViewById(R.id.last_guest_viewFlow);
		Screens.waitFor(() -> pages.isShown() && pages.getChildCount() == 3);
		LastGirlsAdapter adapter = (LastGirlsAdapter) pages.getAdapter();
		adapter.addAllItem(guests.subList(0, 10)); // a reply naming only ten guests
		// Ten guests give two pages, eight on the first and two on the second.
		assertEquals(2, pages.getChildCount());
		assertEquals(2, shown((ViewGroup) pages.getChildAt(1)));
		adapter.clear();
		adapter.addAllItem(guests.subList(0, 10));
		adapter.addAllItem(guests); // the page built for two is reused for eight
		// Cells hidden for the short list must show again when the reused page gets a full set.
		assertEquals(8, shown((ViewGroup) pages.getChildAt(1)));
		assertEquals(8, shown((ViewGroup) pages.getChildAt(2)));
	}

	/**
	 * A hand row bound first to a ranked person with a photo, then rebound to a bare person, must
	 * keep the placeholder image after the first photo loads. Its age and place labels must stay
	 * empty.
	 */
	@Test
	public void aRecycledHandRowShowsNothingOfItsFormerPerson() throws Exception {
		String email = Screens.player("1", "阿强");
		lib().login(email, "pw");
		PersonInfo first = lib().getRankInfo("0", "0", "1", "100").rankMemberInfo.get(0);
		PersonInfo bare = new PersonInfo(); // a person sent with no photo, age or place
		bare.member_id = "10900099";
		bare.u_sex = "0";
		bare.u_name = "小兰";

		GridView grid = cells(openBox(email));
		HandGirlAdapter adapter = (HandGirlAdapter) grid.getAdapter();
		adapter.addItem(Arrays.asList(first));
		layout(grid); // her photo starts loading
		adapter.clear();
		adapter.addItem(Arrays.asList(bare));
		layout(grid); // the same row now shows the bare person
		View row = grid.getChildAt(0);
		ImageView photo = (ImageView) row.findViewById(R.id.hand_item_imageView_photo);
		Drawable placeholder = photo.getDrawable();
		// Waits until the first person's photo has loaded, in memory or on storage, so a late
		// image callback has had its chance to overwrite the row.
		Screens.waitFor(() -> app.getAsyncImageLoader().imageCache.get(first.picUrlMM) != null
				|| DBUtil.getSDPicture(app, first.picUrlMM) != null);
		// Runs what the finished load posted before the row is checked.
		Screens.follow();

		// The placeholder captured after rebinding must still be the row's drawable.
		assertEquals(placeholder, photo.getDrawable());
		assertEquals("小兰", ((TextView) row.findViewById(R.id.hand_item_textView_name)).getText().toString());
		assertEquals("年龄：", ((TextView) row.findViewById(R.id.hand_item_textView_age)).getText().toString());
		assertEquals("地区：", ((TextView) row.findViewById(R.id.hand_item_textView_location)).getText().toString());
	}

	/**
	 * With one extra seat, two wins are paged by a page size of 1. Page 1 reports lastedPage 2 and
	 * maxCount 2 and holds the first partner; page 2 holds the second.
	 */
	@Test
	public void theBoxPagesByPageSize() throws Exception {
		String email = Screens.player("1", "阿强");
		lib().login(email, "pw");
		assertEquals("suc", lib().useTool("3").result); // a seat for the second partner
		PersonInfo first = winRound(lib());
		PersonInfo second = winRound(lib());

		InfoBox page1 = lib().getHandInfoBox("1", "1");
		assertEquals("2", page1.lastedPage);
		assertEquals("2", page1.maxCount);
		assertEquals(first.member_id, page1.memberInfo.get(0).member_id);
		InfoBox page2 = lib().getHandInfoBox("2", "1");
		assertEquals(1, page2.memberInfo.size());
		assertEquals(second.member_id, page2.memberInfo.get(0).member_id);
	}

	/**
	 * Every free seat is filled with pursuits, so the next one is refused as full. Deleting the
	 * partner frees exactly one box, which the refused pursuit then takes, leaving 0.
	 */
	@Test
	public void aFullBoxRefusesAPursuitUntilDeletingAPartnerFreesASeat() throws Exception {
		String email = Screens.player("1", "阿强");
		lib().login(email, "pw");
		PersonInfo partner = winRound(lib());
		List<PersonInfo> others = lib().getRankInfo("0", "0", "1", "100").rankMemberInfo;
		// The partner is dropped from the candidates so no pursuit repeats them.
		others.remove(ids(others).indexOf(partner.member_id));
		int free = Integer.parseInt(lib().getHandInfoBox("1", "10").freeBox);
		for (int i = 0; i < free; i++) {
			assertEquals("suc", lib().addToInfoBox("0", others.get(i).member_id).result);
		}
		// Indexes 0 to free - 1 were added, so index free is the first person left out.
		PersonInfo more = others.get(free);
		assertEquals("资料箱已满", lib().addToInfoBox("0", more.member_id).msg);

		InfoBox deleted = lib().deleteHandFriendInfoBox(partner.u_sex, partner.member_id);
		assertEquals("1", deleted.freeBox);
		assertEquals("suc", lib().addToInfoBox("0", more.member_id).result);
		assertEquals("0", lib().getHandInfoBox("1", "10").freeBox);
	}

	/** Opens a screen's side menu and follows one of its buttons. */
	static Activity side(Activity screen, int button) throws Exception {
		// Opens the side menu with the open button, then clicks the menu button and follows the
		// screen it starts.
		screen.findViewById(R.id.open).performClick();
		screen.findViewById(button).performClick();
		return Screens.follow();
	}

	private static List<String> ids(List<PersonInfo> persons) {
		// Member ids in list order, for contains and indexOf checks.
		List<String> ids = new ArrayList<String>();
		for (PersonInfo p : persons) {
			ids.add(p.member_id);
		}
		return ids;
	}

	/** Lays a view out at once, as the next frame would. */
	private static void layout(View v) {
		// Measures at the view's current size, exactly, and lays it out in place, so the adapter
		// rebinds rows without waiting for a frame.
		v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	}

	/** How many of a page's people are showing. */
	private static int shown(ViewGroup page) {
		int n = 0;
		for (int i = 0; i < page.getChildCount(); i++) {
			// Counts only VISIBLE children; INVISIBLE and GONE cells both count as hidden.
			n += page.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	/** Scrolls to the grid's last cell and returns its add control (the whole cell, or its add half beside an odd seat). */
	private static View addButton(GridView grid) throws Exception {
		// Selecting the last position scrolls it into view, and the wait lets the grid lay that
		// cell out.
		grid.setSelection(grid.getCount() - 1);
		Screens.waitFor(() -> grid.getLastVisiblePosition() == grid.getCount() - 1);
		View last = grid.getChildAt(grid.getChildCount() - 1);
		// A last cell that contains hand_seat_add_add is a shared cell, so only that half is
		// returned.
		View half = last.findViewById(R.id.hand_seat_add_add);
		return half != null ? half : last;
	}
}
