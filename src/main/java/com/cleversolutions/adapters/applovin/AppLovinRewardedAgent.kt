package com.cleversolutions.adapters.applovin

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk

/**
 * Loads a MAX rewarded ad for the bidder's unit and shows it; the loaded MaxAd is what the bidder
 * prices.
 */
internal class AppLovinRewardedAgent(bidder: AppLovinBidder) :
    AppLovinFullscreenAgent<MaxRewardedAd>(bidder), MaxRewardedAdListener {

    override fun createAd(unitId: String, sdk: AppLovinSdk) = MaxRewardedAd(unitId, sdk).also {
        it.setListener(this)
        it.setRevenueListener(this)
    }

    override fun loadAd(ad: MaxRewardedAd) = ad.loadAd()

    override fun isAdReady(ad: MaxRewardedAd) = ad.isReady

    override fun showAd(ad: MaxRewardedAd, activity: Activity) = ad.showAd(activity)

    override fun destroyAd(ad: MaxRewardedAd) = ad.destroy()

    override fun onUserRewarded(ad: MaxAd?) {
        onAdCompleted()
    }
}
