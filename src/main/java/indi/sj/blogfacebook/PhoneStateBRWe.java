/*
 * Turns call-state broadcasts into service requests that pause or resume the shake service. Unless
 * the "INCALL" preference is true (a missing key counts as false), it reads the current call state
 * and starts one of three IntentServices. Ringing and off-hook go to the two stop managers. Idle
 * goes to the start manager, which starts WeStartService again after a delay.
 */
package indi.sj.blogfacebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

public class PhoneStateBRWe extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	Boolean callCheck = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("INCALL", false);
    	
    	if (callCheck == false) {
    		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // The state is read from TelephonyManager when the broadcast is received, not from the
            // intent extras; a state other than these three starts nothing.
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Intent intentStop2 = new Intent(context, ServiceStopRingManagerWe.class);
                    intentStop2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentStop2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    context.startService(intentStop2);
                    break;
                    
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Intent intentStop1 = new Intent(context, ServiceStopOffManagerWe.class);
                    intentStop1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentStop1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    context.startService(intentStop1);
                    break;
                    
                case TelephonyManager.CALL_STATE_IDLE:
                	Intent intentStart = new Intent(context, ServiceStartManagerWe.class);
                	intentStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	intentStart.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                	context.startService(intentStart);
                    break;
            }
    	}
    }
}
