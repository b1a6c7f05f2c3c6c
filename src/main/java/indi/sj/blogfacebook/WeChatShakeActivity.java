/*
 * Entry activity that forwards to the settings screen that suits the device: PreferUnderWe below
 * API 11 (Honeycomb), PreferOverWe otherwise, started with CLEAR_TOP and NEW_TASK. It then
 * finishes itself 500 ms later through the handler.
 */
package indi.sj.blogfacebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class WeChatShakeActivity extends Activity {
	
	private Handler mFinishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				finish();
			}
		}
	};
	
	/**
	 * No content view is set, so this activity shows nothing of its own until delayed message 0
	 * finishes it.
	 */
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			Intent star = new Intent(WeChatShakeActivity.this, PreferUnderWe.class);
			star.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			star.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(star);
		}
		else {
			Intent star = new Intent(WeChatShakeActivity.this, PreferOverWe.class);
			star.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			star.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(star);
		}
		mFinishHandler.sendEmptyMessageDelayed(0, 500);
	}
}
