// Stand-in for the Google AdMob SDK (com.google.ads.InterstitialAd): a plain ad service stand-in;
// there is no ad to show, so show() does nothing.
package com.google.ads;

/**
 * A full-screen ad.
 */
public class InterstitialAd implements Ad {

	public void show() {
	}
}
