/*
 * Stops WeStartService when a call goes off-hook, but only if "startkakao" is true or unset; when
 * it is false, the service is left as it is.
 */
package indi.sj.blogfacebook;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class ServiceStopOffManagerWe extends IntentService {
	
	Context context;

	public ServiceStopOffManagerWe() {
		super("ServiceStopOffManagerWe");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		context = getBaseContext();
		
		Boolean startCheck = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("startkakao", true);
		
		if (startCheck == true) {
			context.stopService(new Intent(context, WeStartService.class));
		}
	}
}
