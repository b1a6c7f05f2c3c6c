/*
 * Starts WeStartService when a broadcast arrives, but only if both the "startkakao" and "BOOTING"
 * preferences are true; a key that was never saved counts as true.
 */
package indi.sj.blogfacebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootReceiverWe extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(context);
		boolean startCheck = prefer.getBoolean("startkakao", true);
		boolean bootCheck = prefer.getBoolean("BOOTING", true);
		
		if (startCheck && bootCheck) {
    		context.startService(new Intent(context, WeStartService.class));
    	}
	}
}
