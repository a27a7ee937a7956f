package com.beldeza.prefedit.ads

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.beldeza.prefedit.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class NativeAdsWrapper {


    companion object {
        fun newInstance(): NativeAdsWrapper {
            return NativeAdsWrapper()
        }
    }

    private var adsInflatable: Boolean = false
    /**
     * This is only set in inActivity. loadAd returns early until then, so it never reads this
     * before it is set.
     */
    private lateinit var activity: Activity

    private val _adId = "ca-app-pub-0000000000000000/0000000000"
    private val _testId = "ca-app-pub-3940256099942544/2247696110"

    /**
     * Call this before loadAd, or loadAd does nothing. It throws if the activity view has no
     * native_ad_container.
     */
    fun inActivity(activity: Activity): NativeAdsWrapper {
        this.activity = activity
        // Look for ad container in activity view
        // If found, set adsInflateable to true
        // We don't care if it is visible or not
        activity.findViewById<UnifiedNativeAdView>(R.id.native_ad_container) ?: run {
            // Activity must contain native_ad_layout
            // To include ads
            throw IllegalArgumentException("Activity must include native_ad_layout in its view")
        }

        // Set inflate-ability
        adsInflatable = true

        return this
    }

    /**
     * On success the loading view is hidden and the ad is filled in. On failure both the loading
     * view and the ad holder are hidden, so nothing is left on screen.
     */
    fun loadAd() {
        // Don't load if ad is not inflateable in the current activity
        if (!adsInflatable) return

        // Request Ad for display
        AdLoader.Builder(activity, _adId)
                .forUnifiedNativeAd {
                    // Ad loaded, hide loading and populate
                    hideLoadingView()
                    populateAdView(it)
                }
                .withAdListener(object: AdListener() {
                    override fun onAdFailedToLoad(errorCode: Int) {
                        // Failed to load ad
                        // Hide both loading view and ad view
                        hideLoadingView()
                        hideAdView()
                    }
                }).build().loadAd(AdRequest.Builder().build())
    }

    private fun populateAdView(ad: UnifiedNativeAd) {
        val adView = activity.findViewById<UnifiedNativeAdView>(R.id.native_ad_container)
        val adImage = activity.findViewById<ImageView>(R.id.adImage)
        val adHeadline = activity.findViewById<TextView>(R.id.adHeadline)
        val adBody = activity.findViewById<TextView>(R.id.adBody)

        // Set the icon
        val icon = ad.icon
        adImage.setImageDrawable(icon.drawable)

        // Set title
        adHeadline.text = ad.headline

        // Set body/summary
        adBody.text = ad.body

        // Set the views in actual ad view
        adView.iconView = adImage
        // The ad view has to know which child shows each asset, so these are set before
        // setNativeAd registers the ad.
        adView.headlineView = adHeadline
        adView.bodyView = adBody

        adView.setNativeAd(ad)
    }

    private fun hideLoadingView() {
        activity.findViewById<RelativeLayout>(R.id.adLoading).visibility = View.GONE
    }

    private fun hideAdView() {
        activity.findViewById<RelativeLayout>(R.id.native_ad_holder).visibility = View.GONE
    }
}
