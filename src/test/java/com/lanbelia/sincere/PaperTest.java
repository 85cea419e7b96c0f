/*
 * Tests the paper notes flow: the list reached from the home page's left menu, one conversation,
 * sending a note and deleting a conversation. Each test first uses playRound to play a game
 * directly through the library up to holding hands, which leaves one note to the partner on the
 * server. It then launches the app with the saved login and checks the screens against what the
 * library reads back. Library sessions are always ended with unregister before the app or another
 * player logs in.
 */
package com.lanbelia.sincere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbelia.sincere.activity.HomePageActivity;
import com.lanbelia.sincere.activity.MainPaperActivity;
import com.lanbelia.sincere.activity.MessageActivity;
import com.lanbelia.sincere.activity.SplashActivity;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.entity.LoginUser;
import com.lanbelia.sincere.entity.PersonInfo;
import com.lanbelia.sincere.storage.DBUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Paper notes (J30–J32): the list, a conversation, sending, deleting, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaperTest extends StandInCase {

	/** Plays one round straight through to holding hands and writes the partner the round's note. */
	private PersonInfo playRound(String email, String note) throws Exception {
		// Every step below depends on the game that this login starts.
		lib().login(email, "pw");
		GameInfo round = lib().startGame();
		// The partner is always the first person in the lit list, and the same id is used for the
		// love check and for holding hands.
		String lit = round.keepLightList.get(0);
		lib().gameCheckLove(lit);
		GameInfo next = lib().gameOffLight();
		// Step "4" means a question round comes before holding hands, answered here with all lit
		// ids joined by commas.
		if ("4".equals(next.step)) {
			next = lib().gameQuestion(String.join(",", round.keepLightList));
		}
		// Holding hands must return step "100", because sending a message is only attempted after
		// it.
		assertEquals("100", lib().gameHandsOnlyOne("1", lit, lit).step);
		assertEquals("suc", lib().gameSendMessage(note).result);
		lib().gameOver();
		// Ending the session here lets the caller log in as someone else or start the app.
		lib().unregister(app);
		// The partner is looked up in the round that was first started, not in a later state.
		return round.getPersonInfoById(lit);
	}

	/** Starts the app with the player's saved login; it ends on the home page. */
	private Activity launchHome(String email) throws Exception {
		DBUtil.addLoginUser(app, new LoginUser(email, "pw"));
		Activity home = Screens.launch(SplashActivity.class, null);
		// The splash screen must end on the home page by itself, which needs the login saved just
		// above.
		assertEquals(HomePageActivity.class, home.getClass());
		// The home page's counters rely on game info, which loads after launch.
		Screens.waitFor(() -> app.getGameInfo() != null);
		return home;
	}

	/** Opens the paper list from the home page's left menu. */
	private ListView openPapers(Activity home) throws Exception {
		// The state toggle opens the left menu that holds the paper button.
		home.findViewById(R.id.homepage_toggleButton_state).performClick();
		home.findViewById(R.id.homepage_button_page).performClick();
		Activity papers = Screens.follow();
		assertEquals(MainPaperActivity.class, papers.getClass());
		ListView list = (ListView) papers.findViewById(R.id.paper_list);
		// Waits until every adapter row has a child view, so callers can use getChildAt(i) for row
		// i; this holds only while all rows fit on screen.
		Screens.waitFor(() -> list.getChildCount() == list.getAdapter().getCount());
		return list;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void readingANoteMarksItReadAndTheUnreadCountFalls() throws Exception {
		String a = Screens.player("1", "阿强");
		String b = Screens.player("0", "小红");
		// The notes that player a sent are listed too, though they do not count as unread.
		PersonInfo partner = playRound(a, "很高兴认识你");
		// login returns game info, whose myInfo gives a's member id for b to address.
		String aId = lib().login(a, "pw").myInfo.memberId;
		lib().unregister(app);
		lib().login(b, "pw");
		// The first argument "1" is passed along with a's id; b's note is the only unread one a
		// gets.
		assertEquals("suc", lib().sendMessage("1", aId, "你好，我是小红").result);
		lib().unregister(app);

		Activity home = launchHome(a);
		assertTrue(home.findViewById(R.id.homepage_textView_toast_paper).isShown());
		// The badge shows the unread count; it is read from the decor view because the label is
		// looked up by id across the whole window.
		assertEquals("1", text(home.getWindow().getDecorView(), R.id.homepage_textView_toast_paper));
		ListView list = openPapers(home);
		assertEquals(2, list.getAdapter().getCount());
		// The newest entry is first, so b's note (sent after the round) is at row 0.
		View fromB = list.getChildAt(0);
		assertEquals("小红", text(fromB, R.id.paper_item_textView_name));
		assertEquals("你好，我是小红", text(fromB, R.id.paper_item_textView_content));
		// The "new" marker is shown as enabled, and only on the unread incoming note.
		assertTrue(fromB.findViewById(R.id.paper_item_imageView_new).isEnabled());
		View toPartner = list.getChildAt(1);
		assertEquals(partner.u_name, text(toPartner, R.id.paper_item_textView_name));
		assertEquals("很高兴认识你", text(toPartner, R.id.paper_item_textView_content));
		assertFalse(toPartner.findViewById(R.id.paper_item_imageView_new).isEnabled());
		// The server's unread count is read for a with the two optional arguments null.
		assertEquals("1", lib().getUnReadInfo(a, null, null).msgNum);

		fromB.findViewById(R.id.paper_item_layout).performClick();
		Activity talk = Screens.follow();
		assertEquals(MessageActivity.class, talk.getClass());
		// Opening the conversation loads it asynchronously, so the test waits for b's text to
		// show.
		Screens.waitFor(() -> Screens.texts().contains("你好，我是小红"));
		ListView bubbles = (ListView) talk.findViewById(R.id.message_listView_content);
		// Incoming notes use the left bubble.
		assertTrue(bubbles.getChildAt(0).findViewById(R.id.message_item_textView_left).isShown());
		// Only opening the conversation marks b's note as read on the server.
		assertEquals("0", lib().getUnReadInfo(a, null, null).msgNum);

		talk.findViewById(R.id.message_button_back).performClick();
		assertEquals(MainPaperActivity.class, Screens.follow().getClass());
		// Back on the list, row 0 loses its marker without the list being opened again.
		assertFalse(list.getChildAt(0).findViewById(R.id.paper_item_imageView_new).isEnabled());
		home = launchHome(a);
		// A new launch reads the count from the server again, so a hidden badge proves that the
		// read state was stored.
		assertFalse(home.findViewById(R.id.homepage_textView_toast_paper).isShown());
	}

	@Test
	public void aNoteSentInAConversationShowsThereAndStaysOnTheStandIn() throws Exception {
		String a = Screens.player("1", "阿强");
		PersonInfo partner = playRound(a, "很高兴认识你");

		ListView list = openPapers(launchHome(a));
		// Row 0 is the only conversation, the one with the round's partner.
		list.getChildAt(0).findViewById(R.id.paper_item_layout).performClick();
		Activity talk = Screens.follow();
		Screens.waitFor(() -> Screens.texts().contains("很高兴认识你"));
		EditText edit = (EditText) talk.findViewById(R.id.message_editText_content);
		edit.setText("下次一起吃饭吧");
		talk.findViewById(R.id.message_button_send).performClick();
		// Sending is complete when the new text shows and the input has been cleared; waiting on
		// both avoids a race with the reply.
		Screens.waitFor(() -> Screens.texts().contains("下次一起吃饭吧") && edit.getText().length() == 0);
		ListView bubbles = (ListView) talk.findViewById(R.id.message_listView_content);
		assertEquals(2, bubbles.getAdapter().getCount());
		// The player's own note is the second bubble and uses the right side.
		assertTrue(bubbles.getChildAt(1).findViewById(R.id.message_item_textView_right).isShown());

		lib().login(a, "pw");
		// Messages with the partner are looked up by sex and member id; index 1 is the note just
		// sent.
		assertEquals("下次一起吃饭吧", lib().getMessageInfo(partner.u_sex, partner.member_id).msg.get(1).message);
	}

	@Test
	public void anEmptyNoteIsNotSentAndABlankOneFails() throws Exception {
		String a = Screens.player("0", "小美");
		PersonInfo partner = playRound(a, "你好");

		ListView list = openPapers(launchHome(a));
		list.getChildAt(0).findViewById(R.id.paper_item_layout).performClick();
		Activity talk = Screens.follow();
		Screens.waitFor(() -> Screens.texts().contains("你好"));
		// An empty input sends nothing and shows no dialog.
		talk.findViewById(R.id.message_button_send).performClick();
		Screens.follow();
		// Either no dialog ever appeared or the latest one is already closed.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

		((EditText) talk.findViewById(R.id.message_editText_content)).setText("   ");
		talk.findViewById(R.id.message_button_send).performClick();
		// The failure text is expected among the dialog texts that Screens.texts() collects.
		Screens.waitFor(() -> Screens.texts().contains("[dialog]发送失败"));

		lib().login(a, "pw");
		// Only the round's note is stored, so neither attempt reached the server.
		assertEquals(1, lib().getMessageInfo(partner.u_sex, partner.member_id).msg.size());
	}

	@Test
	public void aDeletedConversationLeavesTheListAndTheStandIn() throws Exception {
		String a = Screens.player("1", "阿强");
		playRound(a, "很高兴认识你");

		ListView list = openPapers(launchHome(a));
		Activity papers = Screens.front();
		// Edit mode is what shows the per-row delete icons.
		papers.findViewById(R.id.paper_button_edit).performClick();
		Screens.waitFor(() -> list.getChildAt(0).findViewById(R.id.paper_item_imageView_del).isShown());
		View row = list.getChildAt(0);
		// Deleting takes two clicks, the icon first to reveal the row's delete button and then the
		// button.
		row.findViewById(R.id.paper_item_imageView_del).performClick();
		assertTrue(row.findViewById(R.id.paper_item_button_del).isShown());
		row.findViewById(R.id.paper_item_button_del).performClick();
		// The adapter shrinks only after the delete is done, hence the wait.
		Screens.waitFor(() -> list.getAdapter().getCount() == 0);

		lib().login(a, "pw");
		// The paper list read from the server is empty, so the delete reached it, not only the
		// screen.
		assertEquals(0, lib().getPaperInfo("1", "50").msg.size());
	}
}
