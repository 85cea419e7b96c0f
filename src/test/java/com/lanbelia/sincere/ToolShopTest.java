package com.lanbelia.sincere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanbelia.sincere.activity.MainToolActivity;
import com.lanbelia.sincere.activity.ToolDetailActivity;
import com.lanbelia.sincere.activity.ToolUseActivity;
import com.lanbelia.sincere.entity.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shop and my tools (J27, J28) from the home page, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ToolShopTest extends StandInCase {

	/** A new player's balances on the stand-in. */
	private UserInfo balances(String email) throws Exception {
		UserInfo me = lib().login(email, "pw").myInfo;
		lib().unregister(app);
		return me;
	}

	private Activity openShop(String email) throws Exception {
		InfoBoxTest.home(app, email).findViewById(R.id.homepage_layout_shop).performClick();
		Activity shop = Screens.follow();
		assertEquals(MainToolActivity.class, shop.getClass());
		return shop;
	}

	/** The item titled title on the pages of a tool list, once it has loaded. */
	private static View item(Activity screen, int flow, String title) throws Exception {
		ViewGroup pages = (ViewGroup) screen.findViewById(flow);
		View[] found = new View[1];
		Screens.waitFor(() -> {
			for (int i = 0; i < pages.getChildCount(); i++) {
				ViewGroup page = (ViewGroup) pages.getChildAt(i);
				for (int j = 0; j < page.getChildCount(); j++) {
					TextView name = (TextView) page.getChildAt(j).findViewById(R.id.tool_item_textView_name);
					if (name.getText().toString().equals(title)) {
						found[0] = page.getChildAt(j);
					}
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private Activity detail(Activity shop, String title) throws Exception {
		item(shop, R.id.tool_viewFlow_shop, title).findViewById(R.id.tool_item_layout_price).performClick();
		Activity detail = Screens.follow();
		assertEquals(ToolDetailActivity.class, detail.getClass());
		return detail;
	}

	@Test
	public void aShopToolIsBoughtAndKeptAmongMyTools() throws Exception {
		String email = Screens.player("1", "阿强");
		int gold = Integer.parseInt(balances(email).gold_num);

		Activity shop = openShop(email);
		item(shop, R.id.tool_viewFlow_shop, "门票");
		for (String title : new String[] { "魔梳", "好友宝座", "礼物" }) {
			assertTrue(Screens.texts().contains(title));
		}
		Activity detail = detail(shop, "门票");
		Button keep = (Button) detail.findViewById(R.id.cancel);
		assertEquals("购买后保存", keep.getText().toString());
		keep.performClick();
		Screens.waitFor(() -> Screens.texts().contains("成功购买：门票 \n数量：1"));
		assertEquals(shop, InfoBoxTest.ok());
		assertEquals(String.valueOf(gold - 100), app.getGameInfo().myInfo.gold_num);
		assertEquals(String.valueOf(gold - 100), lib().login(email, "pw").myInfo.gold_num);

		shop.findViewById(R.id.tool_radioButton_mytool).performClick();
		View mine = item(shop, R.id.tool_viewFlow_mytool, "门票");
		assertEquals("1", ((TextView) mine.findViewById(R.id.tool_item_button_use)).getText().toString());
	}

	@Test
	public void aShopToolBoughtToUseIsUsedAtOnce() throws Exception {
		String email = Screens.player("0", "小红");
		int tickets = Integer.parseInt(balances(email).ticket_num);

		Activity detail = detail(openShop(email), "门票");
		detail.findViewById(R.id.buy).performClick();
		Screens.waitFor(() -> Screens.texts().contains("成功使用道具：门票"));
		assertEquals(String.valueOf(tickets + 1), app.getGameInfo().myInfo.ticket_num);
		assertEquals(String.valueOf(tickets + 1), lib().login(email, "pw").myInfo.ticket_num);
	}

	@Test
	public void tooLittleGoldOrDiamondsKeepsBuyingOffAndTheStandInRefusesIt() throws Exception {
		String email = Screens.player("1", "阿强");
		UserInfo before = balances(email);
		int gold = Integer.parseInt(before.gold_num);

		Activity detail = detail(openShop(email), "礼物"); // 50 gold or 1 diamond each
		View buy = detail.findViewById(R.id.buy);
		View keep = detail.findViewById(R.id.cancel);
		for (int n = 1; n <= gold / 50 + 1; n++) {
			assertEquals(n * 50 <= gold, buy.isClickable());
			assertEquals(n * 50 <= gold, keep.isClickable());
			detail.findViewById(R.id.add).performClick();
		}
		detail.findViewById(R.id.subtract).performClick();
		detail.findViewById(R.id.subtract).performClick();
		assertTrue(buy.isClickable());
		detail.findViewById(R.id.tool_detail_toggleButton_type).performClick(); // pay with diamonds
		assertFalse(buy.isClickable());
		assertFalse(keep.isClickable());

		lib().login(email, "pw");
		assertEquals("金币不足", lib().buyTool("5", String.valueOf(gold / 50 + 1), "0").msg);
		assertEquals("钻石不足", lib().buyTool("5", "1", "1").msg);
		assertEquals("error", lib().buyTool("4", "1", "1").result); // tickets are sold for gold only
		UserInfo after = lib().login(email, "pw").myInfo;
		assertEquals(before.gold_num, after.gold_num);
		assertEquals("0", after.demon_num);
	}

	@Test
	public void aBuyTheServerRefusesShowsItsWordOnTheDetailScreen() throws Exception {
		String email = Screens.player("1", "阿强");
		StandIn.server().creditDiamonds(email, 5);
		Activity detail = detail(openShop(email), "魔梳");
		assertEquals("suc", lib().buyTool("2", "1", "1").result); // the diamonds are spent elsewhere
		detail.findViewById(R.id.buy).performClick();
		Screens.waitFor(() -> Screens.texts().contains("[dialog]钻石不足"));
		assertEquals(detail, InfoBoxTest.ok());
	}

	@Test
	public void aHeldToolIsUsedFromMyTools() throws Exception {
		String email = Screens.player("0", "小红"); // the guide gave one seat tool
		lib().login(email, "pw");
		int free = Integer.parseInt(lib().getHandInfoBox("1", "10").freeBox);

		InfoBoxTest.home(app, email);
		Activity tools = InfoBoxTest.menu(R.id.homepage_button_tool);
		assertEquals(MainToolActivity.class, tools.getClass());
		View seat = item(tools, R.id.tool_viewFlow_mytool, "好友宝座");
		seat.findViewById(R.id.tool_item_button_use).performClick();
		Activity use = Screens.follow();
		assertEquals(ToolUseActivity.class, use.getClass());
		use.findViewById(R.id.buy).performClick();
		Screens.waitFor(() -> Screens.texts().contains("成功使用道具：好友宝座"));
		assertEquals(tools, InfoBoxTest.ok());
		Screens.waitFor(() -> Screens.texts().contains("您还没有道具"));
		assertEquals(free + 1, Integer.parseInt(lib().getHandInfoBox("1", "10").freeBox));
	}
}
