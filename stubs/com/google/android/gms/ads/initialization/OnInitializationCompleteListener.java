/* Stand-in for play-services-ads 19 (an ad service): called when initialization completes. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
