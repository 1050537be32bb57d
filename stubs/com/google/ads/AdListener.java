/*
 * Stand-in for the ad network's listener: told when the stand-in AdView has received an ad.
 */
package com.google.ads;

public interface AdListener {
	void onReceiveAd(AdView adView);
}
