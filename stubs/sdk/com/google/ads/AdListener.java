// Stand-in for the Google AdMob SDK (com.google.ads.AdListener): a plain ad service stand-in;
// since no ad is ever requested, nothing calls these callbacks.
package com.google.ads;

/**
 * Callbacks of an ad's life: received, failed, shown full screen, dismissed, left the app.
 */
public interface AdListener {

	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
