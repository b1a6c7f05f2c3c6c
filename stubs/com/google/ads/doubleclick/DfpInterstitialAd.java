/*
 * Stand-in for the ad SDK's DfpInterstitialAd, written for this project: nothing is fetched and
 * nothing is shown. A load answers on the main thread as if an ad had arrived.
 */
package com.google.ads.doubleclick;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

public class DfpInterstitialAd implements Ad {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;

	private final Runnable received = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onReceiveAd(DfpInterstitialAd.this);
			}
		}
	};

	public DfpInterstitialAd(Activity activity, String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		handler.post(received);
	}

	/** Cancels a load whose answer has not been delivered yet. */
	public void stopLoading() {
		handler.removeCallbacks(received);
	}

	/** No ad is shown by this stand-in. */
	public void show() {
	}
}
