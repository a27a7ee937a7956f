/* Stand-in for play-services-ads 19 (an ad service): the status handed to the init listener. */
package com.google.android.gms.ads.initialization;

/**
 * Empty here; the library's status has getAdapterStatusMap.
 */
public interface InitializationStatus {
}
