package com.lanbelia.sincere;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbelia.sincere.service.PerpareDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app's screens under Robolectric as the framework would: each activity the app starts is
 * created and resumed on top, a finished one is destroyed and the one below resumes.
 */
public final class Screens {
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

	/** Starts cls with intent (or none) as a new task and follows the screens it opens. */
	public static Activity launch(Class<? extends Activity> cls, Intent intent) throws Exception {
		stack.clear();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearNextStartedActivities();
		// Binding hands out the app's real service, as the system would.
		PerpareDataService service = Robolectric.setupService(PerpareDataService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, PerpareDataService.class), service.onBind(null));
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		return follow();
	}

	/** Lets background work post back and follows started and finished screens until all is quiet. */
	public static Activity follow() throws Exception {
		for (int quiet = 0; quiet < 25 && !stack.isEmpty();) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
			if (next != null && next.getComponent() != null) {
				top.pause().stop();
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				stack.add(Robolectric.buildActivity(cls, next).setup());
				quiet = 0;
			} else if (top.get().isFinishing()) {
				stack.remove(stack.size() - 1);
				top.pause().stop().destroy();
				if (!stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume();
				}
				quiet = 0;
			} else {
				quiet++;
				Thread.sleep(40);
			}
		}
		return front();
	}

	public static Activity front() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Idles the main looper until cond holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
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
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			sb.append("[dialog]");
			collect(d.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	private Screens() {
	}
}
