/*
 * Background service that watches the accelerometer for a shake and, when it finds one, launches
 * the app with a fixed package name, with optional vibration and camera-flash feedback. onCreate
 * reads the settings into static fields and registers a static listener. Each reading is added to
 * a buffer of at most 20 and scanned for a large swing on any axis; a shake is accepted at most
 * once per cooldown. An accepted shake clears the buffer and calls launchWeChat, which acts only
 * when the screen is on and unlocked. onDestroy unregisters the listener and clears the buffer.
 */
package indi.sj.blogfacebook;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

public class WeStartService extends Service {
	
	private static SensorManager mSensorManager = null;
	/**
	 * This is static so the static listener and helpers can reach it; onCreate sets it before the
	 * sensor is registered.
	 */
	static Context context;
	private static Vibrator lineVibrator;
	private static int iaccel;
	private static Camera lineCamera;
    private static Parameters lineParameters;
	
	/**
	 * mSenSpeed is a window in the 0.1 ms units of AccelValue2.time, mSenRange is a per-axis
	 * min-to-max threshold, and mSenGap is a cooldown in milliseconds; register_sensor_manager
	 * sets all three.
	 */
	private static int mSenSpeed;
	private static float mSenRange;
	private static int mSenGap;
	/**
	 * The last accepted shake time starts at 0, so the first check always passes the cooldown.
	 */
	private static long mApplyTime;
	private static final int MAXCOUNT = 20;
	private static boolean flashCheck;
	private static boolean vibCheck;
	
	/**
	 * Readings are kept oldest first, capped at MAXCOUNT by dropping the oldest.
	 */
	private static ArrayList<AccelValue2> arValue2 = new ArrayList<AccelValue2>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = getBaseContext();
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		vibCheck = pref.getBoolean("VIBRATION", true);
		flashCheck = pref.getBoolean("FLASH", true);
		// accel_sens is stored as a string; a non-numeric value makes parseInt throw here.
		String accel = pref.getString("accel_sens", "2");
        iaccel = Integer.parseInt(accel);
        
        lineVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        
		register_sensor_manager(iaccel);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregi_sensor_manager();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service after it is killed, so detection
		// resumes on its own.
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private static void register_sensor_manager(int sensitive) {
		mSensorManager = (SensorManager)context.getSystemService(SENSOR_SERVICE);
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_FASTEST);
		
		// Higher levels lower the threshold and widen the window. For example, level 2 counts a
		// swing over 23 within 450 units (45 ms). A value outside 0 to 4 sets nothing.
		switch (sensitive) {
        	case 0 :
        		mSenGap = 2000;
    			mSenRange = 35F;
    			mSenSpeed = 300;
        		break;
        	case 1 :
        		mSenGap = 2000;
    			mSenRange = 28F;
    			mSenSpeed = 350;
        		break;
        	case 2 :
        		mSenGap = 2000;
    			mSenRange = 23F;
    			mSenSpeed = 450;
        		break;
        	case 3 :
        		mSenGap = 2000;
    			mSenRange = 18F;
    			mSenSpeed = 550;
        		break;
        	case 4 :
        		mSenGap = 2000;
    			mSenRange = 16F;
    			mSenSpeed = 800;
        		break;
        }
	}
	
	/**
	 * This requires a prior register_sensor_manager call. Clearing the buffer keeps a later
	 * registration from mixing old readings with new ones.
	 */
	private static void unregi_sensor_manager() {
		mSensorManager.unregisterListener(mSensorListener);
		mSensorManager = null;
		arValue2.clear();
	}
	
	private static SensorEventListener mSensorListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                AccelValue2 av = new AccelValue2();
                av.value[0] = event.values[0];
                av.value[1] = event.values[1];
                av.value[2] = event.values[2];
                // SensorEvent.timestamp is in nanoseconds, so dividing by 100000 gives units of
                // 0.1 ms; a 45 ms gap becomes 450.
                av.time = event.timestamp / 100000;

                if (arValue2.size() == MAXCOUNT)
                	arValue2.remove(0);
                arValue2.add(av);

                long now = System.currentTimeMillis();

                // With mSenGap at 2000, nothing is evaluated for 2 seconds after the last accepted
                // shake.
                if ((now - mApplyTime) >= mSenGap) {
                    float[] min = {100F, 100F, 100F};
                    float[] max = {-100F, -100F, -100F};
                    float[] diff = new float[3];
                    AccelValue2 v1;
                    // The newest reading, av, is scanned first with a time difference of 0, so the
                    // bounds of ±100 are always replaced. Because readings are in arrival order,
                    // the scan stops at the first one older than mSenSpeed.
                    for (int i=arValue2.size()-1; i>=0; i--) {
                        v1 = arValue2.get(i);
                        if ((av.time - v1.time) > mSenSpeed)
                            break;
                        for (int j=0; j<3; j++) {
                            min[j] = Math.min(min[j], v1.value[j]);
                            max[j] = Math.max(max[j], v1.value[j]);
                        }
                    }

                    for (int j=0; j<3; j++) {
                        diff[j] = Math.abs(max[j] - min[j]);
                    }
                    // Example at level 2: x readings of 4 and -20 within the window give a swing
                    // of 24, which is over 23 and counts as a shake.
                    if (diff[0]>mSenRange || diff[1]>mSenRange || diff[2]>mSenRange) {
                        mApplyTime = now;
                        // Clearing the buffer means the next shake must be built from new
                        // readings, not from the ones that just triggered.
                        arValue2.clear();
                        
                        launchWeChat();
                    }
                }
                break;
            }
        }
	};
	
	private static void launchWeChat() {
		Boolean lockCheck = false;
		PowerManager mPm = (PowerManager)context.getSystemService(POWER_SERVICE);
		
		lockCheck = mPm.isScreenOn();
		
		// This acts only when the screen is on and the keyguard is not restricting input;
		// otherwise the shake is dropped without any message.
		if (lockCheck == true) {
			KeyguardManager km = (KeyguardManager)context.getSystemService(KEYGUARD_SERVICE);
			
			lockCheck = km.inKeyguardRestrictedInputMode();
			
			if (lockCheck == false) {
		        
		        PackageManager packageManager = context.getPackageManager();
		        try {
		        	Intent intent = packageManager.getLaunchIntentForPackage("com.facebook.orca");
		            // A null launch intent means the package is not installed or has no launcher
		            // activity, so the tost_install message is shown instead.
		            if (intent != null) {
		            	
		            	context.startActivity(intent);
		            	
		            	if (vibCheck == true) {
		            		try {
		            			// The pattern waits 5 ms, vibrates 120 ms, pauses 60 ms and
		            			// vibrates 120 ms; -1 means no repeat.
		            			lineVibrator.vibrate(new long[]{5,120,60,120}, -1);
		                	} catch (Exception e) {
		                		Log.e("AlerterService", "Vibrator error: " + e.getMessage());
		                	}
		            	}
		            	
		            	if (flashCheck == true) {
		            		lineCamera = null;
		            		
		            		// Any RuntimeException, such as Camera.open failing because the camera
		            		// is in use, ends the flash sequence without a message and releases a
		            		// camera that was opened.
		            		try {
		            			if (lineCamera == null) {
		                            lineCamera = Camera.open ();
		
		                            // Two flashes follow: torch on for 100 ms, off for 150 ms, on
		                            // for 200 ms, then off. The sleeps block the calling thread
		                            // for about 450 ms, and the camera is released at the end.
		                            lineParameters = lineCamera.getParameters();
		                            lineParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
		                            lineCamera.setParameters (lineParameters);
		                            lineCamera.startPreview();
		                            try {
		                                Thread.sleep(100);
		                            } catch (InterruptedException e) {
		                            }
		
		                            lineParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
		                            lineCamera.setParameters(lineParameters);
		                            lineCamera.stopPreview();
		                            try {
		                                Thread.sleep(150);
		                            } catch (InterruptedException e) {
		                            }
		
		                            lineParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
		                            lineCamera.setParameters(lineParameters);
		                            lineCamera.startPreview();
		                            try {
		                                Thread.sleep(200);
		                            } catch (InterruptedException e) {
		                            }
		
		                            lineParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
		                            lineCamera.setParameters(lineParameters);
		                            lineCamera.stopPreview();
		                            lineCamera.release();
		                            lineCamera = null;
		                        }
		            		} catch (RuntimeException ex) {
		            			if (lineCamera != null) {
		            				lineCamera.release();
		            				lineCamera = null;
		            			}
		            		}
		            	}
		            }
		            else {
		            	Toast.makeText(context, context.getString(R.string.tost_install), Toast.LENGTH_SHORT).show();
		            }
		        } catch (ActivityNotFoundException e) {
		        	e.printStackTrace();
		        	Toast.makeText(context, context.getString(R.string.tost_error), Toast.LENGTH_SHORT).show();
		        }
			}
		}
	}
}
