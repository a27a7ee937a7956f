/* Stand-in for play-services-ads 19 (an ad service): a banner's size. */
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Has no dimensions here; the library's BANNER is 320 by 50 dp.
     */
    public static final AdSize BANNER = new AdSize();
}
