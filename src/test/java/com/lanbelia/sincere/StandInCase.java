/*
 * Its @Before starts the server and drops any GameLib session. JUnit runs it before subclass
 * @Before methods.
 */
package com.lanbelia.sincere;

import com.lanbelia.sincere.network.GameLib;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Base of the tests that run the app against the stand-in server: each starts with no session. */
public abstract class StandInCase {
	protected MyApplication app;

	@Before
	public void startStandIn() throws Exception {
		StandIn.server();
		app = (MyApplication) RuntimeEnvironment.getApplication();
		GameLib.getInstance(app).unregister(app);
	}

	protected GameLib lib() {
		return GameLib.getInstance(app);
	}
}
