/*
 * Tests the ranking screen opened from the home page: the three rankings, the player's own rank
 * with the comb tool, buying and sending gifts, and the diamond page. Rankings are shown as pages
 * in view flows; items() flattens a flow's pages into their RankItemView rows, whose tags carry
 * the PersonInfo shown. Scores on screen are checked against num(), which looks a member up in the
 * first hundred of a ranking through the library. Tools are bought with diamonds credited by
 * StandIn.server() before login, and StandIn.down() makes requests fail for the network error
 * path.
 */
package com.lanbelia.sincere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanbelia.sincere.activity.BuyDiamondActivity;
import com.lanbelia.sincere.activity.MainRankActivity;
import com.lanbelia.sincere.activity.SendBuyGift;
import com.lanbelia.sincere.activity.ToolDetailActivity;
import com.lanbelia.sincere.adapter.RankAdapter;
import com.lanbelia.sincere.entity.MyRankInfo;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.entity.Tool;
import com.lanbelia.sincere.view.RankItemView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rankings, my rank, gifts and diamonds (J25, J26, J29) from the home page, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RankTest extends StandInCase {

	private Activity openRank(String email) throws Exception {
		// InfoBoxTest.home launches the app to the home page with this player's login before the
		// menu is used.
		InfoBoxTest.home(app, email);
		Activity rank = InfoBoxTest.menu(R.id.homepage_button_top);
		assertEquals(MainRankActivity.class, rank.getClass());
		return rank;
	}

	/** The people on all pages of a ranking, once it has loaded. */
	private static List<RankItemView> items(Activity rank, int flow) throws Exception {
		// Each child of the flow is one page, and each page's children are the person rows in rank
		// order.
		ViewGroup pages = (ViewGroup) rank.findViewById(flow);
		List<RankItemView> items = new ArrayList<RankItemView>();
		// Waits only for the first page; later pages are included if they exist by then.
		Screens.waitFor(() -> pages.getChildCount() > 0);
		for (int i = 0; i < pages.getChildCount(); i++) {
			ViewGroup page = (ViewGroup) pages.getChildAt(i);
			for (int j = 0; j < page.getChildCount(); j++) {
				items.add((RankItemView) page.getChildAt(j));
			}
		}
		return items;
	}

	private static PersonInfo person(View item) {
		// The row's tag is expected to hold the PersonInfo it shows; any other tag makes the cast
		// fail.
		return (PersonInfo) item.getTag();
	}

	/** The score the stand-in ranks member by in one ranking. */
	private String num(String sex, String type, String member) throws Exception {
		// Reads page "1" with a size of "100", so members ranked lower than that are not found.
		for (PersonInfo p : lib().getRankInfo(sex, type, "1", "100").rankMemberInfo) {
			if (p.member_id.equals(member)) {
				return p.num;
			}
		}
		// null means not in the first hundred; callers that parse or compare the result then fail.
		return null;
	}

	@Test
	public void theRankingsListTheOtherSexAndAPartnerOpensTheGiftScreenAsAContact() throws Exception {
		String email = Screens.player("1", "阿强");
		lib().login(email, "pw");
		// Winning a round makes this partner appear in the hand ranking and become a contact.
		PersonInfo partner = InfoBoxTest.winRound(lib());

		Activity rank = openRank(email);
		for (RankItemView item : items(rank, R.id.rank_viewFlow_heart)) {
			// A player created with "1" sees only people whose u_sex is "0" in the heart ranking.
			assertEquals("0", person(item).u_sex);
		}
		rank.findViewById(R.id.rank_radioButton_public).performClick();
		List<RankItemView> popular = items(rank, R.id.rank_viewFlow_public);
		// The top popular row shows the same score as ranking type "1" on the server.
		assertEquals(num("0", "1", person(popular.get(0)).member_id),
				((TextView) popular.get(0).findViewById(R.id.rank_item_textView_num)).getText().toString());
		rank.findViewById(R.id.rank_radioButton_hand).performClick();
		RankItemView held = null;
		// The last row with the partner's id is kept; if the partner is not on any page, held
		// stays null and the lines below fail.
		for (RankItemView item : items(rank, R.id.rank_viewFlow_hand)) {
			if (person(item).member_id.equals(partner.member_id)) {
				held = item;
			}
		}
		// Hand ranking scores come from type "2".
		assertEquals(num("0", "2", partner.member_id),
				((TextView) held.findViewById(R.id.rank_item_textView_num)).getText().toString());

		held.performClick();
		Activity gift = Screens.follow();
		assertEquals(SendBuyGift.class, gift.getClass());
		// Clicking a partner opens the gift screen in its contact state, with their name and the
		// contact message.
		assertTrue(Screens.texts().contains(partner.u_name));
		assertTrue(Screens.texts().contains("她已经是您的联系人了！"));
	}

	@Test
	public void aPageFirstBuiltShortShowsAllTwelveOnceMorePeopleArrive() throws Exception {
		String email = Screens.player("1", "阿强");
		lib().login(email, "pw");
		// Needs at least twelve women in the heart ranking, for the sublists below.
		List<PersonInfo> women = lib().getRankInfo("0", "0", "1", "100").rankMemberInfo;

		Activity rank = openRank(email);
		AdapterView<?> pages = (AdapterView<?>) rank.findViewById(R.id.rank_viewFlow_heart);
		Screens.waitFor(() -> pages.getChildCount() > 0);
		RankAdapter adapter = (RankAdapter) pages.getAdapter();
		// The adapter is refilled by hand, so page building is tested apart from loading.
		adapter.clear();
		adapter.addItem(women.subList(0, 5));
		adapter.addItem(women.subList(5, 12)); // the page built for five is reused for twelve
		List<String> shown = new ArrayList<String>();
		for (RankItemView item : items(rank, R.id.rank_viewFlow_heart)) {
			// Only visible rows count, so rows that were built but never shown are left out.
			if (item.getVisibility() == View.VISIBLE) {
				shown.add(person(item).member_id);
			}
		}
		assertEquals(12, shown.size());
		// The twelfth visible row must be the twelfth person added, so order is kept across both
		// adds.
		assertEquals(women.get(11).member_id, shown.get(11));
	}

	@Test
	public void myRankShowsMyRateAndACombBoughtThereAddsHeartPoints() throws Exception {
		String email = Screens.player("1", "阿强");
		// Five diamonds are credited before login, so they show in the game info the app loads.
		StandIn.server().creditDiamonds(email, 5);
		lib().login(email, "pw");
		InfoBoxTest.winRound(lib());
		MyRankInfo mine = lib().getMyRankInfo();

		Activity rank = openRank(email);
		rank.findViewById(R.id.rank_radioButton_last).performClick();
		TextView rate = (TextView) rank.findViewById(R.id.rank_myRank_textView_heart_rate);
		// The rate label is filled after my rank loads, so it is the wait condition; the rank
		// fields are then read from the same data.
		Screens.waitFor(() -> rate.getText().toString().equals("100%"));
		assertEquals(mine.loveRank, ((TextView) rank.findViewById(R.id.rank_myRank_textView_heart)).getText().toString());
		assertEquals(mine.successLoveRateRank,
				((TextView) rank.findViewById(R.id.rank_myRank_textView_heart_rank_world)).getText().toString());
		// The local title adds the player's province in parentheses.
		assertEquals("成功牵手心动率排行(" + mine.u_province + ")",
				((TextView) rank.findViewById(R.id.rank_myRank_textView_local)).getText().toString());

		rank.findViewById(R.id.rank_myRank_buybrush).performClick();
		Activity detail = Screens.follow();
		assertEquals(ToolDetailActivity.class, detail.getClass());
		// The buy link opens the detail of tool id "2", the comb.
		assertEquals("2", ((Tool) detail.getIntent().getSerializableExtra("tool")).id);
		detail.findViewById(R.id.buy).performClick();
		Screens.waitFor(() -> Screens.texts().contains("成功使用道具：魔梳"));
		// After the purchase the five diamonds credited above are used up.
		assertEquals("0", app.getGameInfo().myInfo.demon_num);
		// The comb raises the player's score in heart ranking type "0" to 10.
		assertEquals("10", num("1", "0", app.getGameInfo().myInfo.memberId));
		// Closing the success message must leave the rank screen in front.
		assertEquals(MainRankActivity.class, InfoBoxTest.ok().getClass());
	}

	@Test
	public void aCombHeldIsUsedFromMyRankUntilNoneIsLeft() throws Exception {
		String email = Screens.player("1", "阿明");
		StandIn.server().creditDiamonds(email, 5);
		lib().login(email, "pw");
		// One comb is bought through the library before the app starts, so it is held when my rank
		// loads.
		assertEquals("suc", lib().buyTool("2", "1", "1").result);

		Activity rank = openRank(email);
		rank.findViewById(R.id.rank_radioButton_last).performClick();
		View use = rank.findViewById(R.id.rank_myRank_usebrush);
		// The use button becomes clickable only once the count of held combs is known.
		Screens.waitFor(() -> use.isClickable());
		use.performClick();
		Screens.waitFor(() -> Screens.texts().contains("[dialog]成功使用道具：魔梳"));
		// With no comb left the button is disabled, and the server count agrees.
		assertFalse(use.isClickable());
		assertEquals(0, lib().getMyRankInfo().moshua_num);
	}

	@Test
	public void aGiftIsBoughtForAPersonThenSentFromThoseHeld() throws Exception {
		String email = Screens.player("1", "阿强");
		Activity rank = openRank(email);
		RankItemView first = items(rank, R.id.rank_viewFlow_heart).get(0);
		String member = person(first).member_id;
		// The first heart row's popular score (type "1") is the base; parseInt fails if the member
		// is not in that ranking's first hundred.
		int before = Integer.parseInt(num("0", "1", member));

		first.performClick();
		Activity gift = Screens.follow();
		assertEquals(SendBuyGift.class, gift.getClass());
		// With no gift held, the screen offers to buy one.
		assertTrue(Screens.texts().contains("购买礼物"));
		gift.findViewById(R.id.send_buy_button).performClick();
		Activity detail = Screens.follow();
		assertEquals(ToolDetailActivity.class, detail.getClass());
		// Buying from the gift screen opens tool id "5".
		assertEquals("5", ((Tool) detail.getIntent().getSerializableExtra("tool")).id);
		detail.findViewById(R.id.buy).performClick();
		Screens.waitFor(() -> Screens.texts().contains("成功使用道具：礼物"));
		assertEquals(MainRankActivity.class, InfoBoxTest.ok().getClass());
		// A gift bought here is also given to this person, so their score rises by one.
		assertEquals(String.valueOf(before + 1), num("0", "1", member));

		// A gift is bought directly so one is held, which turns the screen into the send mode
		// below.
		assertEquals("suc", lib().buyTool("5", "1", "0").result);
		first.performClick();
		gift = Screens.follow();
		assertTrue(Screens.texts().contains("赠送礼物"));
		// Requests fail while StandIn is down, which gives the network error dialog.
		StandIn.down(true);
		gift.findViewById(R.id.send_buy_button).performClick();
		Screens.waitFor(() -> Screens.texts().contains("[dialog]网络错误"));
		StandIn.down(false);
		// The error dialog must be closed before the second try.
		InfoBoxTest.ok();
		gift.findViewById(R.id.send_buy_button).performClick();
		Screens.waitFor(() -> Screens.texts().contains("礼物成功送出"));
		assertEquals(MainRankActivity.class, InfoBoxTest.ok().getClass());
		// The failed try added nothing, so the total is two above the base, one per gift.
		assertEquals(String.valueOf(before + 2), num("0", "1", member));
	}

	@Test
	public void diamondsAreBoughtOnTheOutsideChargePageOnly() throws Exception {
		String email = Screens.player("0", "小红");
		String id = lib().login(email, "pw").myInfo.memberId;

		Activity rank = openRank(email);
		rank.findViewById(R.id.rank_button_diamond).performClick();
		Activity buy = Screens.follow();
		assertEquals(BuyDiamondActivity.class, buy.getClass());
		// A new player holds no diamonds, as the label on the buy screen shows.
		assertTrue(Screens.texts().contains("0  钻石"));
		buy.findViewById(R.id.buy_diamond_layout_2).performClick();
		// The charge option opens an outside page, started from the application context, rather
		// than buying in the app.
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The key is the MD5 of the member id followed by the fixed suffix, written as 32
		// lowercase hex digits; %032x restores leading zeros that BigInteger drops.
		String key = String.format("%032x", new BigInteger(1,
				MessageDigest.getInstance("MD5").digest((id + "0YOUR_SIGN_SALT").getBytes("UTF-8"))));
		assertEquals("http://charge.example/charge_interface.php?member_id=" + id + "&sex=0&key=" + key, page.getDataString());
		// Opening the page credits nothing, so the player still has "0" diamonds.
		assertEquals("0", lib().login(email, "pw").myInfo.demon_num);
	}
}
