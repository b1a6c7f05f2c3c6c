/*
 * Drives WeStartService with made-up accelerometer readings and checks what a detected shake does:
 * it opens the messenger package's launcher activity, vibrates, and leaves the camera flash off.
 * Each test starts the service the way the settings screen does and then feeds it pairs of
 * readings through shake. A static last-shake time, reset by endCooldown, enforces a wall-clock
 * cooldown. The stored accel_sens level sets how large and how quick a spread must be.
 */
package indi.sj.blogfacebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WeStartServiceTest {

	private static final String MESSENGER = "com.facebook.orca";

	private final Application context = RuntimeEnvironment.getApplication();
	private final ShadowApplication app = shadowOf(context);
	private final SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context);
	private final Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private ShadowSensorManager sensors;
	private ServiceController<WeStartService> service;
	/**
	 * Sensor clock in the 0.1 ms units used by shake; each timestamp is this value times 100000
	 * ns.
	 */
	private long time;

	@Before
	public void setUp() {
		sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accel);
		// mApplyTime is static, so it is reset here to keep a shake left by an earlier test from
		// holding the first shake in cooldown.
		endCooldown();
		ShadowCamera.clearCameraInfo();
	}

	@After
	public void tearDown() {
		// Tests that never start the service leave this null.
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void shakeOpensMessengerWithVibrationAndTorch() {
		installMessenger();
		startFromSettings();
		shake(24F, 200);
		Intent opened = app.getNextStartedActivity();
		assertEquals(MESSENGER, opened.getComponent().getPackageName());
		// A shake vibrates with this pattern and leaves the camera's flash mode off.
		assertArrayEquals(new long[] {5, 120, 60, 120},
				shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, Camera.open().getParameters().getFlashMode());
	}

	@Test
	@Config(shadows = ShadowCameraWithoutTorch.class)
	public void cameraWithoutTorchIsReleased() {
		installMessenger();
		startFromSettings();
		shake(24F, 200);
		// setParameters throws in this shadow, yet the camera it was called on must still end up
		// released.
		assertTrue(ShadowCameraWithoutTorch.opened.isReleased());
	}

	@Test
	public void shakeWithoutMessengerOrScreenTellsOrDoesNothing() {
		startFromSettings();
		shake(30F, 100);
		assertEquals("The messenger app is not installed.", ShadowToast.getTextOfLatestToast());

		installMessenger();
		// Clearing the cooldown leaves the screen being off as the only reason for the second
		// shake to open nothing.
		endCooldown();
		shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
		shake(30F, 100);
		assertNull(app.getNextStartedActivity());
	}

	@Test
	public void spreadMustExceedTheLevelRangeWithinItsWindow() {
		installMessenger();
		startFromSettings();
		// Level 2: a spread above 23 within 450 units (45 ms).
		shake(23F, 200);
		// A spread of 24 with readings 460 units (46 ms) apart is too slow, while 440 units (44
		// ms) falls within the window and opens the messenger.
		shake(24F, 460);
		assertNull(app.getNextStartedActivity());
		shake(24F, 440);
		assertEquals(MESSENGER, app.getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void secondBurstWithinCooldownOpensNothing() throws InterruptedException {
		installMessenger();
		startFromSettings();
		shake(24F, 200);
		// Consumes the first opened activity so the next check sees only what the second burst
		// does.
		app.getNextStartedActivity();
		shake(24F, 200);
		assertNull(app.getNextStartedActivity());
		// The cooldown runs on the wall clock.
		Thread.sleep(2000);
		shake(24F, 200);
		assertEquals(MESSENGER, app.getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void lowerSensitivityIgnoresWhatFiredAtLevelFour() {
		prefer.edit().putString("accel_sens", "4").commit();
		installMessenger();
		startFromSettings();
		// At level 4, a spread of 20 over 700 units (70 ms) is enough to open the messenger.
		shake(20F, 700);
		assertEquals(MESSENGER, app.getNextStartedActivity().getComponent().getPackageName());

		endCooldown();
		prefer.edit().putString("accel_sens", "0").commit();
		// Changing accel_sens made the still-open settings screen start the service again, as
		// ScreensTest checks, and that start intent builds a fresh instance to replace the
		// destroyed one.
		service.destroy();
		service = Robolectric.buildService(WeStartService.class, app.getNextStartedService()).create();
		shake(20F, 700);
		assertNull(app.getNextStartedActivity());
	}

	/** Starts the service with the intent that the settings screen starts it with. */
	private void startFromSettings() {
		Robolectric.buildActivity(PreferOverWe.class).setup();
		// Idling 500 ms lets the screen start its interstitial, whose intent is discarded next so
		// later checks see only the messenger.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		app.getNextStartedActivity();
		service = Robolectric.buildService(WeStartService.class, app.getNextStartedService()).create();
	}

	/** The last shake lies further back than the 2000 ms cooldown, as after a pause between shakes. */
	private static void endCooldown() {
		ReflectionHelpers.setStaticField(WeStartService.class, "mApplyTime", 0L);
	}

	/** Two readings `gap` units (0.1 ms) apart whose x differs by `spread`. */
	private void shake(float spread, long gap) {
		// Each call advances 100000 units, which is 10 s, so one call's readings lie far outside
		// the window of the next call's.
		time += 100000;
		// Example: a spread of 24 gives x readings of -12 and then +12, which differ by 24, while
		// z stays at 9.8 for gravity.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
				.setValues(new float[] {-spread / 2, 0F, 9.8F}).setTimestamp(time * 100000L).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
				.setValues(new float[] {spread / 2, 0F, 9.8F}).setTimestamp((time + gap) * 100000L).build());
	}

	/** A camera whose setParameters refuses the torch, as on a device without one. */
	@Implements(Camera.class)
	public static class ShadowCameraWithoutTorch extends ShadowCamera {
		/**
		 * Holds the shadow whose setParameters was called, so the test can check that it was
		 * released.
		 */
		static ShadowCamera opened;

		@Implementation
		@Override
		protected void setParameters(Camera.Parameters parameters) {
			opened = this;
			// Throwing here makes the service deal with a camera that cannot take torch
			// parameters.
			throw new RuntimeException("setParameters failed");
		}
	}

	private void installMessenger() {
		ComponentName main = new ComponentName(MESSENGER, MESSENGER + ".Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registering the activity with a MAIN/LAUNCHER filter makes the package look installed
		// with a launchable entry point.
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
	}
}
