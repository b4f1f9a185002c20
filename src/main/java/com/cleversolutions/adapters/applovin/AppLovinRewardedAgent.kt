package com.cleversolutions.adapters.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.mediation.MediationAdInfo

/**
 * Loads a MAX rewarded ad for the bidder's unit and shows it; the loaded MaxAd is what the bidder
 * prices.
 */
internal class AppLovinRewardedAgent(private val bidder: AppLovinBidder) : AdAgent(),
    MaxRewardedAdListener, MaxAdRevenueListener, AppLovinAdHolder {
    private var rewarded: MaxRewardedAd? = null
    private var loadedAd: MaxAd? = null
    private var mediationAd: MediationAdInfo? = null

    override fun onStartImpl() {
        bidder.applyMra()
        val ad = rewarded ?: MaxRewardedAd(bidder.unitId, bidder.sdk).also {
            it.setListener(this)
            it.setRevenueListener(this)
            rewarded = it
        }
        ad.loadAd()
    }

    override fun isReady(): Boolean {
        return super.isReady() && rewarded?.isReady == true
    }

    override fun showInternal() {
        val ad = rewarded
        if (ad == null) postShowFailure("Ad not ready")
        else ad.showAd(activity)
    }

    override fun getAd(): MaxAd? = loadedAd

    override fun setListener(adInfo: MediationAdInfo?) {
        mediationAd = adInfo
    }

    /**
     * The network that served the ad in MAX, when the bidder knows it.
     */
    override val name: String get() = mediationAd?.name ?: super.name

    override val nativeSdkVersion: String get() = AppLovinSdk.VERSION

    override fun onAdLoaded(ad: MaxAd?) {
        loadedAd = ad
        onAdLoaded()
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        bidder.reportLoadError(this, error)
    }

    override fun onAdDisplayed(ad: MaxAd?) {
        onAdShown()
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        postShowFailure(error?.message ?: "Display failed")
    }

    override fun onAdClicked(ad: MaxAd?) {
        onAdClicked()
    }

    override fun onUserRewarded(ad: MaxAd?) {
        notifyClosed()
    }

    override fun onAdHidden(ad: MaxAd?) {
        onDelayedDismiss()
    }

    override fun onAdRevenuePaid(ad: MaxAd?) {
        reportRevenue(ad)
    }

    override fun dispose() {
        super.dispose()
        rewarded?.destroy()
        rewarded = null
        loadedAd = null
    }
}
