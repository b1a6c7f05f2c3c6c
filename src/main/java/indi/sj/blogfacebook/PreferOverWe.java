/*
 * Settings screen for API levels that have fragments. onCreate records the application context in
 * a static field, puts PrefsFragment in the content view and, 500 ms later, opens InterstitialWe.
 * The fragment loads the preference XML and brings WeStartService in line with the "startkakao"
 * checkbox. It then repeats that on every preference change until it is destroyed. Restarting the
 * service is how new settings reach it, because the service reads its vibration, flash and
 * sensitivity preferences only in its own onCreate.
 */
package indi.sj.blogfacebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

public class PreferOverWe extends Activity {
	
	/**
	 * This is static so the static PrefsFragment can reach it. It is set in onCreate before a
	 * restored fragment is created and before the new fragment is committed.
	 */
	static private Context context;
	
	/**
	 * Message 0, sent once from onCreate, opens the interstitial; other codes are ignored.
	 */
	private Handler mAdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Intent intent7 = new Intent(PreferOverWe.this, InterstitialWe.class);
                intent7.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent7.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    	        startActivity(intent7);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = getApplicationContext();
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction().replace(android.R.id.content,
	                new PrefsFragment()).commit();
		mAdHandler.sendEmptyMessageDelayed(0, 500);
	}
	
	public static class PrefsFragment extends PreferenceFragment implements
	        OnSharedPreferenceChangeListener {
		
		private CheckBoxPreference startCheckbox;
		
		public PrefsFragment() {
		}
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	        addPreferencesFromResource(R.xml.preferenceswe);
	        
	        startCheckbox = (CheckBoxPreference) findPreference("startkakao");
	        // When the box is checked, the service is stopped and then started, so it is created
	        // afresh and rereads its preferences; when unchecked, it is only stopped.
	        if (startCheckbox.isChecked() == true) {
	        	Intent intent = new Intent(context, WeStartService.class);
	        	context.stopService(intent);
	        	Intent intent4 = new Intent(context, WeStartService.class);
	        	context.startService(intent4);
	        }
	        else {
	        	Intent intent2 = new Intent(context, WeStartService.class);
	        	context.stopService(intent2);
	        }
	        
	        // The listener is registered after the first sync, so it reacts only to later changes;
	        // onDestroy removes it.
	        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);	
	    }
	    
	    /**
	     * This runs on a change to any key, not only "startkakao", so changing vibration, flash or
	     * sensitivity also restarts the service. Here a missing "startkakao" counts as true.
	     */
	    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
	    	Boolean startCheck = pref.getBoolean("startkakao", true);
	    	if (startCheck == true) {
            	Intent intent = new Intent(context, WeStartService.class);
            	context.stopService(intent);
            	Intent intent4 = new Intent(context, WeStartService.class);
            	context.startService(intent4);
            }
            else {
            	Intent intent2 = new Intent(context, WeStartService.class);
            	context.stopService(intent2);
            }
    	}
	    
	    public void onDestroy() {
	        super.onDestroy();
	        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	    }
	}
}
