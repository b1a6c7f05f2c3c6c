/*
 * Opens the two settings screens and the interstitial activity. Through checkSettings, each
 * settings screen must show six preferences, stop and start WeStartService as stored values
 * change, and then start InterstitialWe after 500 ms. The interstitial logs a received ad and
 * finishes itself.
 */
package indi.sj.blogfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
	private final SharedPreferences prefer =
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Test
	public void preferOverWeDrivesTheService() {
		Activity activity = Robolectric.buildActivity(PreferOverWe.class).setup().get();
		PreferenceFragment fragment =
				(PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
		checkSettings(fragment.getPreferenceScreen());
	}

	@Test
	public void preferOverWeComesBackAfterRotationOrProcessRestore() {
		ActivityController<PreferOverWe> controller = Robolectric.buildActivity(PreferOverWe.class).setup();
		// A restored process starts with the static context unset.
		ReflectionHelpers.setStaticField(PreferOverWe.class, "context", null);
		// After recreation with the static field cleared, the fragment must still be found in the
		// content view.
		Activity activity = controller.recreate().get();
		assertNotNull(activity.getFragmentManager().findFragmentById(android.R.id.content));
	}

	@Test
	public void preferUnderWeDrivesTheService() {
		// PreferUnderWe offers its preference screen directly, with no fragment.
		checkSettings(Robolectric.buildActivity(PreferUnderWe.class).setup().get().getPreferenceScreen());
	}

	@Test
	public void interstitialShowsTheLoadedAdThenFinishes() {
		Activity activity = Robolectric.buildActivity(InterstitialWe.class).setup().get();
		// The ad's arrival is posted to the main looper, so the looper must be idled before the
		// log line exists.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("MY_TEST_LOG").stream()
				.anyMatch(log -> log.msg.equals("Did Receive Ad")));
		// The activity finishes only once another 500 ms of main-looper time has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(activity.isFinishing());
	}

	/** Six settings; startkakao stops or restarts the service, other keys restart it; then the ad. */
	private void checkSettings(PreferenceScreen screen) {
		for (String key : new String[] {"startkakao", "VIBRATION", "FLASH", "accel_sens", "INCALL", "BOOTING"}) {
			assertNotNull(key, screen.findPreference(key));
		}
		// Opening a screen first stops and then starts the service, so each queue holds one
		// WeStartService intent.
		assertService(app.getNextStoppedService());
		assertService(app.getNextStartedService());

		// Turning startkakao off stops the service without restarting it, and turning it back on
		// stops and starts it.
		prefer.edit().putBoolean("startkakao", false).commit();
		assertService(app.getNextStoppedService());
		assertNull(app.getNextStartedService());
		prefer.edit().putBoolean("startkakao", true).commit();
		assertService(app.getNextStoppedService());
		assertService(app.getNextStartedService());
		// Another key, here accel_sens set to 4, restarts the service the same way.
		prefer.edit().putString("accel_sens", "4").commit();
		assertService(app.getNextStoppedService());
		assertService(app.getNextStartedService());

		// The screen starts the interstitial only after 500 ms of main-looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(InterstitialWe.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
	}

	private static void assertService(Intent intent) {
		assertEquals(WeStartService.class.getName(), intent.getComponent().getClassName());
	}
}
