/*
 * Settings screen for API levels below Honeycomb, built on PreferenceActivity with the same
 * preference XML as PreferOverWe. onCreate loads the preferences and stops or restarts
 * WeStartService according to "startkakao" (a missing key counts as true). It then registers a
 * listener that repeats that step on every preference change, and 500 ms later opens
 * InterstitialWe. onDestroy unregisters the listener.
 */
package indi.sj.blogfacebook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class PreferUnderWe extends PreferenceActivity {
	
	private Handler mAdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Intent intent7 = new Intent(PreferUnderWe.this, InterstitialWe.class);
                intent7.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent7.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    	        startActivity(intent7);
			}
		}
	};
	
	/**
	 * The listener is kept in a field because SharedPreferences holds registered listeners only
	 * weakly; an anonymous listener with no other reference could be collected and stop receiving
	 * changes.
	 */
	OnSharedPreferenceChangeListener prefListener;
	/**
	 * The default preferences are kept so that onDestroy unregisters from the same object it
	 * registered on.
	 */
	SharedPreferences prefer;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferenceswe);
		prefer = PreferenceManager.getDefaultSharedPreferences(this);
		
		boolean startCheck = prefer.getBoolean("startkakao", true);
		// Stopping before starting forces the service through onCreate again, where it rereads its
		// vibration, flash and sensitivity settings.
		if (startCheck == true) {
        	Intent intent = new Intent(PreferUnderWe.this, WeStartService.class);
        	stopService(intent);
        	Intent intent4 = new Intent(PreferUnderWe.this, WeStartService.class);
        	startService(intent4);
        }
        else {
        	Intent intent2 = new Intent(PreferUnderWe.this, WeStartService.class);
        	stopService(intent2);
        }
		
		prefListener = new OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                boolean startCheck = prefs.getBoolean("startkakao", true);
                if (startCheck == true) {
                	Intent intent = new Intent(PreferUnderWe.this, WeStartService.class);
                	stopService(intent);
                	Intent intent4 = new Intent(PreferUnderWe.this, WeStartService.class);
                	startService(intent4);
                }
                else {
                	Intent intent2 = new Intent(PreferUnderWe.this, WeStartService.class);
                	stopService(intent2);
                }
            }
        };
        prefer.registerOnSharedPreferenceChangeListener(prefListener);
        
        // Message 0 is the only code the handler acts on.
        mAdHandler.sendEmptyMessageDelayed(0, 500);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		prefer.unregisterOnSharedPreferenceChangeListener(prefListener);
	}
}
