package com.cleversolutions.adapters.applovin

import android.app.Activity
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk

/**
 * Loads a MAX interstitial for the bidder's unit and shows it; the loaded MaxAd is what the bidder
 * prices.
 */
internal class AppLovinInterstitialAgent(bidder: AppLovinBidder) :
    AppLovinFullscreenAgent<MaxInterstitialAd>(bidder) {

    override fun createAd(unitId: String, sdk: AppLovinSdk) = MaxInterstitialAd(unitId, sdk).also {
        it.setListener(this)
        it.setRevenueListener(this)
    }

    override fun loadAd(ad: MaxInterstitialAd) = ad.loadAd()

    override fun isAdReady(ad: MaxInterstitialAd) = ad.isReady

    override fun showAd(ad: MaxInterstitialAd, activity: Activity) = ad.showAd(activity)

    override fun destroyAd(ad: MaxInterstitialAd) = ad.destroy()
}
