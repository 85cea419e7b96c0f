/*
 * Drives activities under Robolectric as a back stack of ActivityControllers. launch() resets the
 * stack, binds PerpareDataService and sets up the first screen. follow() and until() then keep
 * idling the main looper, push a controller for each intent the app started, and pop and destroy
 * the top one once it is finishing. The stack and the request-code map are static, so one stack
 * serves the whole run and launch() must come first. texts() reads what the front screen and its
 * latest dialog show, and player() readies a finished account through GameLib.
 */
package com.lanbelia.sincere;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbelia.sincere.network.GameLib;
import com.lanbelia.sincere.service.PerpareDataService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app's screens under Robolectric as the framework would: each activity the app starts is
 * created and resumed on top, a finished one is destroyed and the one below resumes.
 */
public final class Screens {
	/**
	 * Controllers of the open screens, bottom first; the last entry is the front screen.
	 */
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/** The request code each screen was started with (-1: not for a result), for until(). */
	private static final Map<Activity, Integer> requestCodes = new WeakHashMap<Activity, Integer>();

	/** Starts cls with intent (or none) as a new task and follows the screens it opens. */
	public static Activity launch(Class<? extends Activity> cls, Intent intent) throws Exception {
		// Old controllers are dropped without being paused or destroyed; the new task starts from
		// an empty stack.
		stack.clear();
		Application app = RuntimeEnvironment.getApplication();
		// Clears intents queued earlier so follow() does not push a screen that a previous test
		// started.
		shadowOf(app).clearNextStartedActivities();
		// Binding hands out the app's real service, as the system would.
		PerpareDataService service = Robolectric.setupService(PerpareDataService.class);
		// Any bindService to this component then gets the binder of the service that was already
		// set up.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, PerpareDataService.class), service.onBind(null));
		// setup() takes the screen through create, start and resume and makes it visible before
		// follow() looks at what it started.
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		return follow();
	}

	/** Lets background work post back and follows started and finished screens until all is quiet. */
	public static Activity follow() throws Exception {
		// Ends after 25 quiet passes in a row (25 × 40 ms, about one second) or once the last
		// screen has finished. Any start or finish resets the count.
		for (int quiet = 0; quiet < 25 && !stack.isEmpty();) {
			// Runs what is already due on the main looper, including work that background threads
			// posted back, but does not move the clock.
			shadowOf(Looper.getMainLooper()).idle();
			// One started intent is taken per pass, so several intents started together are pushed
			// in the order they were started.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
			// An implicit intent has no component. It is taken off the queue here but not
			// followed, since there is no class to build.
			if (next != null && next.getComponent() != null) {
				top.pause().stop();
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				stack.add(Robolectric.buildActivity(cls, next).setup());
				quiet = 0;
			} else if (top.get().isFinishing()) {
				// A finishing front screen is popped and torn down, and the one below is restarted
				// and resumed. No result is handed back here; only until() does that.
				stack.remove(stack.size() - 1);
				top.pause().stop().destroy();
				if (!stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume();
				}
				quiet = 0;
			} else {
				quiet++;
				// Gives background threads 40 ms of real time to post their work before the next
				// pass.
				Thread.sleep(40);
			}
		}
		return front();
	}

	/**
	 * Lets the app's clock run in 100 ms steps (delayed messages, animations) and follows the screens
	 * as follow() does, handing a screen that was started for a result its result, until cond holds;
	 * gives up after two minutes of the app's time once ten seconds have passed.
	 */
	public static Activity until(Callable<Boolean> cond) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + 10000;
		// Runs while either fewer than 1200 steps have passed (1200 × 100 ms = 120 s of looper
		// time) or ten real seconds have not. It also stops once the stack empties or cond holds.
		for (int i = 0; (i < 1200 || System.currentTimeMillis() < end) && !stack.isEmpty() && !cond.call(); i++) {
			// Moves the looper clock forward 100 ms and runs whatever falls due in that time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				// Taken from the top screen's own queue of startActivityForResult calls. Its code
				// is kept only if its intent filterEquals the started one; otherwise -1 is stored.
				// For example, startActivityForResult(i, 7) stores 7.
				ShadowActivity.IntentForResult r = shadowOf(top.get()).getNextStartedActivityForResult();
				top.pause().stop();
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				// buildActivity already creates the instance, so the code is recorded against it
				// before setup() runs its lifecycle.
				ActivityController<? extends Activity> started = Robolectric.buildActivity(cls, next);
				requestCodes.put(started.get(), r != null && next.filterEquals(r.intent) ? r.requestCode : -1);
				stack.add(started.setup());
			} else if (top.get().isFinishing()) {
				stack.remove(stack.size() - 1);
				top.pause().stop().destroy();
				// null means launch() or follow() pushed the screen, so no result is delivered.
				Integer code = requestCodes.remove(top.get());
				if (!stack.isEmpty()) {
					// The result arrives between restart() and resume(), the order in which the
					// framework calls onActivityResult.
					ActivityController<? extends Activity> below = stack.get(stack.size() - 1).restart();
					if (code != null && code >= 0) {
						shadowOf(below.get()).callOnActivityResult(code, shadowOf(top.get()).getResultCode(),
								shadowOf(top.get()).getResultIntent());
					}
					below.resume();
				}
			} else {
				// Only 2 ms of real time per pass, because here the looper clock does the
				// advancing.
				Thread.sleep(2);
			}
		}
		// The loop can also end on an empty stack or on time, so cond is checked once more. The
		// failure message shows the front screen and its texts.
		if (!cond.call()) {
			throw new AssertionError("timed out on " + front() + ": " + texts());
		}
		return front();
	}

	/** Recreates the screen in front, as a configuration change does. */
	public static Activity recreate() {
		// The controller rebuilds the activity with its saved state and then holds the new
		// instance, which is returned.
		return stack.get(stack.size() - 1).recreate().get();
	}

	public static Activity front() {
		// null before any launch or once every screen has finished.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Idles the main looper until cond holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		// Gives up after 250 passes of 40 ms, about ten seconds. Unlike until(), it never moves
		// the looper clock and never follows started screens.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			Thread.sleep(40);
		}
		throw new AssertionError("timed out");
	}

	/** The visible texts of the screen in front and of the dialog showing over it. */
	public static String texts() {
		StringBuilder sb = new StringBuilder();
		Activity a = front();
		if (a != null) {
			collect(a.getWindow().getDecorView(), sb);
		}
		// Only the most recently created dialog counts, and only while it is showing; tests look
		// for the "[dialog]" marker.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			sb.append("[dialog]");
			collect(d.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// isShown() is false when this view or any ancestor is hidden, so a hidden subtree is
		// skipped whole.
		if (!v.isShown()) {
			return;
		}
		// Empty texts are left out. Labels A and B give "A | B | ".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/**
	 * Registers a player of sex ("0" female, "1" male) named name and completes the profile guide
	 * (steps 1-8) through GameLib, then drops the session; returns the e-mail (password "pw").
	 */
	public static String player(String sex, String name) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		GameLib lib = GameLib.getInstance(app);
		lib.unregister(app);
		// The instance is fetched again after unregister instead of reusing lib.
		lib = GameLib.getInstance(app);
		// nanoTime gives every call a new address.
		String email = "p" + System.nanoTime() + "@test.example";
		lib.register(email, "pw", "pw", "1", "a");
		// The steps below run in guide order, so the first two find their answers in the prefs
		// already written.
		guidePrefs(app, sex, name);
		lib.getBasicInfo(app);
		lib.getFriendRequireInfo(app);
		lib.skipPhotoInfo();
		HashMap<String, String> answers = new HashMap<String, String>();
		answers.put("101", "1011");
		answers.put("102", "1022");
		lib.getAnswerQuestionInfo(answers);
		lib.getATicket();
		lib.buyTool();
		lib.addManAdmi();
		// Only the last step's result is checked; "suc".equals also handles a null result.
		if (!"suc".equals(lib.useSpecialTool().result)) {
			throw new AssertionError("guide not done for " + email);
		}
		// Ends with no session, so the caller logs in with the returned address.
		lib.unregister(app);
		return email;
	}

	/** The profile guide's answers, where its first two screens keep them (prefs "setinfo" and "setfriendrequire"). */
	public static void guidePrefs(Application app, String sex, String name) {
		// Flat pairs: an even index holds a key and the next index its value, e.g. u[0] "u_name"
		// with u[1] name.
		String[] u = { "u_name", name, "u_sex", sex, "u_birthday", "1990-05-03", "u_country", "1", "u_province", "11",
				"u_city", "1101", "u_height", "170", "u_marrige", "1", "u_degree", "3", "u_income", "2", "u_housing", "1",
				"u_haveChildren", "1" };
		String[] p = { "p_age_min", "25", "p_age_max", "35", "p_height_min", "155", "p_height_max", "185", "p_country", "-1",
				"p_province", "-1", "p_city", "-1", "p_marrige", "-1", "p_degree", "-1", "p_income", "-1", "p_housing", "-1",
				"p_haveChildren", "-1", "p_condition", "0" };
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences.Editor setinfo = app.getSharedPreferences("setinfo", 0).edit();
		SharedPreferences.Editor require = app.getSharedPreferences("setfriendrequire", 0).edit();
		for (int i = 0; i < u.length; i += 2) {
			setinfo.putString(u[i], u[i + 1]);
		}
		for (int i = 0; i < p.length; i += 2) {
			require.putString(p[i], p[i + 1]);
		}
		// commit() writes synchronously, so the values are stored before the guide steps run.
		setinfo.commit();
		require.commit();
	}

	private Screens() {
	}
}
