/*
 * Stand-in for the ad SDK's Ad, written for this project; no ad service is reached.
 */
package com.google.ads;

/**
 * An ad that a listener is told about.
 */
public interface Ad {
}
