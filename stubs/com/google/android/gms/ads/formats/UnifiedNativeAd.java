/* Stand-in for play-services-ads 19 (an ad service): a loaded native ad; none is ever loaded here. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * The library's ad has more assets, such as a call-to-action.
 */
public abstract class UnifiedNativeAd {
    public abstract Image getIcon();

    public abstract String getHeadline();

    public abstract String getBody();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
