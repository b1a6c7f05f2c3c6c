/*
 * Stand-in for the ad SDK's AdListener, written for this project; no ad service is reached.
 */
package com.google.ads;

/**
 * Told what becomes of an ad once it is asked for.
 */
public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
