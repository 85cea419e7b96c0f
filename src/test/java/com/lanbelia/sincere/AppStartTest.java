/*
 * Launches the app from its splash screen under Robolectric and checks which screen ends up in
 * front. With no saved login that is the login screen. With a registered account saved in DBUtil
 * it is the home page, whose ticket view must match the game info the app loads.
 */
package com.lanbelia.sincere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.lanbelia.sincere.activity.HomePageActivity;
import com.lanbelia.sincere.activity.LoginActivity;
import com.lanbelia.sincere.activity.SplashActivity;
import com.lanbelia.sincere.entity.LoginUser;
import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.storage.DBUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app started from its launcher. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends StandInCase {

	@Test
	public void freshInstallEndsOnLoginInFrontOfHomePage() throws Exception {
		Activity front = Screens.launch(SplashActivity.class, null);
		assertEquals(LoginActivity.class, front.getClass());
	}

	@Test
	public void savedAccountLogsInByItselfAndShowsTickets() throws Exception {
		// nanoTime keeps each run's address unique, so register never fails as a duplicate.
		String email = "start" + System.nanoTime() + "@test.example";
		assertEquals("suc", GameLib.getInstance(app).register(email, "pw", "pw", "1", "a").result);
		// Dropping the session that register opened means the launch below can only log in from
		// the saved row.
		GameLib.getInstance(app).unregister(app);
		DBUtil.addLoginUser(app, new LoginUser(email, "pw"));

		final Activity front = Screens.launch(SplashActivity.class, null);
		assertEquals(HomePageActivity.class, front.getClass());
		// The game info is filled only after the home page appears, so the ticket text is read
		// once it is set.
		Screens.waitFor(() -> app.getGameInfo() != null);
		String tickets = app.getGameInfo().myInfo.ticket_num;
		assertEquals(tickets, ((TextView) front.findViewById(R.id.homepage_textView_ticket)).getText().toString());
		assertTrue(Integer.parseInt(tickets) > 0);
	}
}
