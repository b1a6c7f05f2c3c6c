/*
 * Sends boot and phone-state broadcasts and checks which service the receivers start or stop.
 * Ringing, off-hook and idle each start a manager service, which the test then runs by hand, and
 * the managers stop or restart WeStartService. The stored keys BOOTING, INCALL and startkakao
 * switch parts of this off.
 */
package indi.sj.blogfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CallAndBootTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private final ShadowApplication app = shadowOf(context);
	private final SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context);

	@Test
	public void bootStartsTheShakeService() {
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertService(WeStartService.class, app.getNextStartedService());
	}

	@Test
	public void callStopsTheShakeServiceAndIdleRestartsIt() {
		callState(TelephonyManager.CALL_STATE_RINGING);
		runManager(ServiceStopRingManagerWe.class);
		assertService(WeStartService.class, app.getNextStoppedService());

		callState(TelephonyManager.CALL_STATE_OFFHOOK);
		runManager(ServiceStopOffManagerWe.class);
		assertService(WeStartService.class, app.getNextStoppedService());

		callState(TelephonyManager.CALL_STATE_IDLE);
		runManager(ServiceStartManagerWe.class);
		assertService(WeStartService.class, app.getNextStartedService());
	}

	@Test
	public void switchedOffSettingsLeaveTheShakeServiceAlone() {
		// With BOOTING false, the boot broadcast starts no service at all.
		prefer.edit().putBoolean("BOOTING", false).commit();
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(app.getNextStartedService());

		// With INCALL true, a ringing call starts no manager either.
		prefer.edit().putBoolean("INCALL", true).commit();
		callState(TelephonyManager.CALL_STATE_RINGING);
		assertNull(app.getNextStartedService());

		// With startkakao false, the receivers still start their managers, as runManager checks,
		// but the managers neither stop nor start WeStartService.
		prefer.edit().putBoolean("INCALL", false).putBoolean("BOOTING", true).putBoolean("startkakao", false).commit();
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(app.getNextStartedService());
		callState(TelephonyManager.CALL_STATE_RINGING);
		runManager(ServiceStopRingManagerWe.class);
		assertNull(app.getNextStoppedService());
		callState(TelephonyManager.CALL_STATE_IDLE);
		runManager(ServiceStartManagerWe.class);
		assertNull(app.getNextStartedService());
	}

	/**
	 * Idling the main looper delivers the broadcast to the receivers before the caller checks the
	 * started services.
	 */
	private void broadcast(Intent intent) {
		context.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's call state changes and Android broadcasts PHONE_STATE. */
	private void callState(int state) {
		// The state is set before broadcasting, so it is already in place when the broadcast is
		// delivered.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
	}

	/** Runs the IntentService that the receiver started, on its own worker thread. */
	private void runManager(Class<? extends Service> manager) {
		// The next started service must be the given manager, and its own intent is passed on to
		// the built service.
		Intent intent = app.getNextStartedService();
		assertService(manager, intent);
		Robolectric.buildService(manager, intent).create().startCommand(0, 1);
		// Work queued by the IntentService runs on a background looper, so every looper other than
		// the main one is idled to finish it.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper()) {
				shadowOf(looper).idle();
			}
		}
	}

	private static void assertService(Class<?> service, Intent intent) {
		assertEquals(service.getName(), intent.getComponent().getClassName());
	}
}
