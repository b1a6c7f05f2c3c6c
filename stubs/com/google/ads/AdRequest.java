/*
 * Stand-in for the ad SDK's AdRequest, written for this project; no ad service is reached.
 */
package com.google.ads;

/**
 * A request for an ad. It carries nothing here.
 */
public class AdRequest {

	/**
	 * Why an ad did not arrive.
	 */
	public enum ErrorCode {
	}
}
