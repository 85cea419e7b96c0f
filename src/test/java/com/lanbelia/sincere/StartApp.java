/*
 * Starts the server, launches SplashActivity through Screens and prints the class of the final
 * screen and its texts. It asserts nothing, so it passes unless the launch throws.
 */
package com.lanbelia.sincere;

import android.app.Activity;

import com.lanbelia.sincere.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher under Robolectric against the stand-in server started
 * in-process, and prints the screen in front and its visible texts. Run it with
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StandIn.server();
		Activity front = Screens.launch(SplashActivity.class, null);
		System.out.println("screen: " + front.getClass().getName());
		System.out.println("texts: " + Screens.texts());
	}
}
