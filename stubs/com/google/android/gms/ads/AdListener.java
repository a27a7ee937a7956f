/* Stand-in for play-services-ads 19 (an ad service): ad events; a failed load reports its error code. */
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * The library's listener also has onAdLoaded.
     */
    public void onAdFailedToLoad(int errorCode) {
    }
}
