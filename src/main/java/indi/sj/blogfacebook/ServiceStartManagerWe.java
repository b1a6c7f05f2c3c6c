/*
 * Starts WeStartService again after the call state returns to idle. On its worker thread it checks
 * "startkakao" (a missing key counts as true), waits 2000 ms, then starts the service; an
 * interrupt only prints the stack trace, and the start still happens.
 */
package indi.sj.blogfacebook;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class ServiceStartManagerWe extends IntentService {
	
	Context context;

	public ServiceStartManagerWe() {
		super("ServiceStartManagerWe");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		context = getBaseContext();
		
		Boolean startCheck = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("startkakao", true);
		
		if (startCheck == true) {
			
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			context.startService(new Intent(context, WeStartService.class));
		}
	}
}
