// Stand-in for the Google AdMob SDK (com.google.ads.AdRequest): a plain ad service stand-in that
// only carries the error codes AdListener reports.
package com.google.ads;

/**
 * An ad request; only its error codes are used.
 */
public class AdRequest {

	/** Why an ad could not be received. */
	public enum ErrorCode {
		NO_FILL, NETWORK_ERROR
	}
}
