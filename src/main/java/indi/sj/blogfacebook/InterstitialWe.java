/*
 * Shows a full-screen ad over the caller for a brief moment. onCreate starts loading the ad with
 * this activity as its listener and posts a finish message 500 ms later, so the activity closes on
 * that timer whether or not the ad has arrived. When the ad arrives, onReceiveAd shows it;
 * dismissal, leaving the app, presenting and failure each stop loading.
 */
package indi.sj.blogfacebook;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.doubleclick.DfpInterstitialAd;

public class InterstitialWe extends Activity implements AdListener {
	
	protected DfpInterstitialAd interstitial;
	
	/**
	 * Any message finishes the activity; onCreate sends one with what 1 after 500 ms.
	 */
	Handler mFinishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sample_java);
		
		// Create an interstitial.
        interstitial = new DfpInterstitialAd(this, "YOUR_AD_UNIT_ID");
        
        // Create ad request.
        AdRequest adRequest = new AdRequest();

        // Begin loading your interstitial.
        interstitial.setAdListener(this);
        interstitial.loadAd(adRequest);
        mFinishHandler.sendEmptyMessageDelayed(1, 500);
	}
	
	public void onDismissScreen(Ad arg0) {
		Log.d("MY_TEST_LOG", "onDismissScreen");

        interstitial.stopLoading();
    }

    public void onLeaveApplication(Ad arg0) {
    	Log.d("MY_TEST_LOG", "onLeaveApplication");

        interstitial.stopLoading();
    }

    public void onPresentScreen(Ad arg0) {
    	Log.d("MY_TEST_LOG", "onPresentScreen");

        interstitial.stopLoading();
    }

    public void onReceiveAd(Ad arg0) {
    	Log.d("MY_TEST_LOG", "Did Receive Ad");

        // This is the only place show() is called, so the ad appears only after it is received.
        interstitial.show();
    }

    public void onFailedToReceiveAd(Ad arg0, ErrorCode errorCode) {
    	Log.d("MY_TEST_LOG", "failed to receive ad (" + errorCode + ")");

        interstitial.stopLoading();
    }
}
