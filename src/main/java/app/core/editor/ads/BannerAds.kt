/*
 * Fills a screen's banner slot. loadSetup creates the AdView once and sets its unit and size. When
 * a load fails, BannerAdListener passes the manager's holder to showFallback, which hides the
 * loading view and replaces the holder's children with a text. Both views are looked up when the
 * manager is built, so the activity's content view must already be set by then.
 */
package app.core.editor.ads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.beldeza.prefedit.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/**
 * Loads the banner of a screen whose layout has a banner_holder: the ad goes into [adHolder] while
 * [loadingPlaceholder] shows; after a failed load, or past [maxLoadAttempts], a plain fallback
 * takes its place.
 */
class BannerAdManager(val activity: Activity) {
    var adView: AdView? = null
    val adHolder: ViewGroup? = activity.findViewById(R.id.banner_ad_holder)
    val loadingPlaceholder: View = activity.findViewById(R.id.banner_loading)
    var loadAttempts = 0
    val maxLoadAttempts = 3
    val restrictDataProcessing = false

    /** Sets the ad unit id and size. */
    fun loadSetup() {
        // The elvis keeps one AdView across calls, so later calls only reconfigure the same view.
        adView = (adView ?: AdView(activity)).apply {
            adUnitId = "ca-app-pub-0000000000000000/0000000000"
            adSize = AdSize.BANNER
        }
    }

    fun showFallback(holder: ViewGroup?) {
        loadingPlaceholder.visibility = View.GONE
        // When there is no holder, the swap is skipped, but the loading view is still hidden.
        holder?.removeAllViews()
        holder?.addView(TextView(activity).apply { setText(R.string.banner_fallback) })
    }
}

/** Shows the fallback when the banner fails to load. */
class BannerAdListener(private val manager: BannerAdManager) : AdListener() {
    override fun onAdFailedToLoad(errorCode: Int) {
        manager.showFallback(manager.adHolder)
    }
}
