/*
 * Resolves the launcher activity from the manifest and starts it, checking that it opens the
 * PreferOverWe settings screen at once and finishes itself only after half a second of main-looper
 * time.
 */
package indi.sj.blogfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does: the manifest's MAIN/LAUNCHER activity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherOpensSettingsAndFinishes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		// Exactly one MAIN/LAUNCHER activity must exist in this package, and its class name is
		// taken from the manifest rather than from a constant.
		assertEquals(1, found.size());
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name)
				.asSubclass(Activity.class);

		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		assertEquals(PreferOverWe.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Finishing is delayed: right after setup the activity is still alive, and only idling the
		// main looper for 500 ms runs the step that finishes it.
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(activity.isFinishing());
	}
}
