// Stand-in for the Google AdMob SDK (com.google.ads.Ad): a plain ad service stand-in that never
// loads or shows an ad.
package com.google.ads;

/**
 * An ad unit, as handed to AdListener callbacks.
 */
public interface Ad {
}
