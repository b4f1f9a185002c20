package com.cleversolutions.adapters.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.mediation.MediationAdInfo

/**
 * Loads a MAX interstitial for the bidder's unit and shows it; the loaded MaxAd is what the bidder
 * prices.
 */
internal class AppLovinInterstitialAgent(private val bidder: AppLovinBidder) : AdAgent(),
    MaxAdListener, MaxAdRevenueListener, AppLovinAdHolder {
    private var interstitial: MaxInterstitialAd? = null
    private var loadedAd: MaxAd? = null
    private var mediationAd: MediationAdInfo? = null

    override fun onStartImpl() {
        bidder.applyMra()
        val ad = interstitial ?: MaxInterstitialAd(bidder.unitId, bidder.sdk).also {
            it.setListener(this)
            it.setRevenueListener(this)
            interstitial = it
        }
        ad.loadAd()
    }

    override fun isReady(): Boolean {
        return super.isReady() && interstitial?.isReady == true
    }

    override fun showInternal() {
        val ad = interstitial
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

    override fun onAdHidden(ad: MaxAd?) {
        onDelayedDismiss()
    }

    override fun onAdRevenuePaid(ad: MaxAd?) {
        reportRevenue(ad)
    }

    override fun dispose() {
        super.dispose()
        interstitial?.destroy()
        interstitial = null
        loadedAd = null
    }
}
