/*
 * Runs GameLib's account calls (register, login, password recovery and change), DBUtil's saved
 * login row and one GameParse case without any screens. Each GameLib call is judged by its result
 * field, "suc" or "error". Most tests begin with the register helper, which leaves a fresh account
 * and no open session.
 */
package com.lanbelia.sincere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanbelia.sincere.entity.FindPasswordInfo;
import com.lanbelia.sincere.entity.GameInfo;
import com.lanbelia.sincere.entity.LoginUser;
import com.lanbelia.sincere.entity.UserInfoFull;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.network.GameParse;
import com.lanbelia.sincere.storage.DBUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The non-UI core (GameLib → GameRequest → BaseRequest → GameParse) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest extends StandInCase {

	/**
	 * Registers a fresh address with the password given twice, question "1" and answer "北京", as
	 * the recovery test shows. It then unregisters so the caller starts with no session, and
	 * returns the address.
	 */
	private String register(String password) throws Exception {
		String email = "p" + System.nanoTime() + "@test.example";
		GameInfo info = lib().register(email, password, password, "1", "北京");
		assertEquals("suc", info.result);
		lib().unregister(app);
		return email;
	}

	@Test
	public void registeredAccountLogsInAndWrongPasswordIsRefused() throws Exception {
		String email = register("secret1");
		GameInfo info = lib().login(email, "secret1");
		assertEquals("suc", info.result);
		assertNotNull(info.myInfo);

		// The same address with another password comes back as "error" with a non-empty message.
		GameInfo bad = lib().login(email, "wrong");
		assertEquals("error", bad.result);
		assertTrue(bad.msg.length() > 0);
	}

	@Test
	public void anEmailRegistersOnce() throws Exception {
		String email = register("secret1");
		// A second registration of the same address is refused whatever password it gives.
		GameInfo again = lib().register(email, "x", "x", "1", "a");
		assertEquals("error", again.result);
	}

	@Test
	public void recoveryChecksTheAnswerThenSetsTheNewPassword() throws Exception {
		String email = register("old");
		// Recovery runs as three calls in order. The first names the account and returns its
		// question, the second checks the answer, the third sets the new password. A wrong answer
		// does not end the flow, because the right one still succeeds after it.
		FindPasswordInfo first = lib().findPasswordFirst(email);
		assertEquals("suc", first.result);
		assertEquals("1", first.question);
		assertEquals("error", lib().findPasswordSecond("上海").result);
		assertEquals("suc", lib().findPasswordSecond("北京").result);
		assertEquals("suc", lib().findPasswordThird("new1", "new1").result);

		// With the session dropped, the logins below show that the old password is refused and the
		// new one is accepted.
		lib().unregister(app);
		assertEquals("error", lib().login(email, "old").result);
		assertEquals("suc", lib().login(email, "new1").result);
	}

	@Test
	public void changedPasswordIsTheOneThatLogsIn() throws Exception {
		String email = register("old");
		assertEquals("suc", lib().login(email, "old").result);
		// This runs inside the session the login above opened; a wrong current password as the
		// first argument is refused.
		assertEquals("error", lib().modifyPassword("bad", "n2", "n2").result);
		assertEquals("suc", lib().modifyPassword("old", "n2", "n2").result);

		lib().unregister(app);
		assertEquals("suc", lib().login(email, "n2").result);
	}

	@Test
	public void savedLoginUserSurvivesReopenAndUpdateFillsSexAndMemberId() {
		// The update finds the row by username and fills u_sex and member_id, while the password
		// stored by addLoginUser stays. getLoginUsers returns null once cleanDB has emptied the
		// store.
		DBUtil.addLoginUser(app, new LoginUser("a@b.c", "pw"));
		LoginUser user = new LoginUser();
		user.username = "a@b.c";
		user.u_sex = "0";
		user.member_id = "10000001";
		DBUtil.updateLoginUser(app, user);

		LoginUser saved = DBUtil.getLoginUsers(app);
		assertEquals("pw", saved.password);
		assertEquals("0", saved.u_sex);
		assertEquals("10000001", saved.member_id);

		DBUtil.cleanDB(app);
		assertNull(DBUtil.getLoginUsers(app));
	}

	@Test
	public void aProfileWithAPartnerCityButNoProvinceParses() throws Exception {
		// Given p_city "-1" and no province field, the parse still succeeds and the city comes out
		// as the fixed label "任意".
		UserInfoFull info = new GameParse(app).parseUserInfoFull(
				"{\"result\":\"suc\",\"p_country\":\"1\",\"p_city\":\"-1\"}");
		assertEquals("suc", info.result);
		assertEquals("任意", info.personInfo.p_city);
	}
}
