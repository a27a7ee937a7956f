/* Stand-in for play-services-ads 19 (an ad service): the AdMob adapter whose extras a request carries. */
package com.google.ads.mediation.admob;

/**
 * Empty here, unlike the library's working mediation adapter.
 */
public final class AdMobAdapter {
}
