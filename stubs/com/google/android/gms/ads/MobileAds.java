/*
 * Stand-in for play-services-ads 19 (an ad service, not served here): only the called members.
 * There is no ad server, so initialization completes at once and no ad is ever filled.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back at once; the library calls back asynchronously.
        listener.onInitializationComplete(new InitializationStatus() {});
    }
}
