/*
 * Connects one MAX banner view to the mediation agent. onStartImpl posts loading to the main
 * thread, where loadOnMainThread creates the view and registers this agent as its listener and
 * revenue listener. MAX callbacks are forwarded to the base agent's load, show, click, error and
 * revenue reports, and load failures go to the bidder. On load failure and on disposal the view
 * goes to postTarget and the field is cleared, and a MaxAdView that arrives in onTargetReady is
 * destroyed.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.BannerAgent
import com.cleversolutions.ads.mediation.MediationAdInfo

/**
 * Builds a MAX ad view for the bidder's unit, on the main thread once the show result finishes;
 * the loaded MaxAd is what the bidder prices.
 */
internal class AppLovinBannerAgent(private val bidder: AppLovinBidder) : BannerAgent(),
    MaxAdListener, MaxAdRevenueListener, AppLovinAdHolder {
    private var loadedAd: MaxAd? = null
    private var mediationAd: MediationAdInfo? = null

    override var view: MaxAdView? = null

    override fun onStartImpl() {
        // Loading starts from loadOnMainThread, not here.
        postLoadOnMainThread()
    }

    override fun loadOnMainThread() {
        bidder.applyMra()
        val adView = MaxAdView(bidder.unitId, bidder.sdk, context)
        // The field is set before loadAd, so a failure callback can hand this view to postTarget.
        view = adView
        adView.setListener(this)
        adView.setRevenueListener(this)
        adView.loadAd()
    }

    override fun getAd(): MaxAd? = loadedAd

    override fun setMediationAd(adInfo: MediationAdInfo?) {
        mediationAd = adInfo
    }

    /**
     * The network that served the ad in MAX, when the bidder knows it.
     */
    override val name: String get() = mediationAd?.name ?: super.name

    override val nativeSdkVersion: String get() = AppLovinSdk.VERSION

    override fun onAdLoaded(ad: MaxAd?) {
        // Stored before the base is told, so getAd already returns this ad when the load is
        // reported.
        loadedAd = ad
        onAdLoaded()
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        // Cleared after posting, so a later dispose posts null rather than the same view again.
        postTarget(view)
        view = null
        bidder.reportLoadError(this, error)
    }

    override fun onAdDisplayed(ad: MaxAd?) {
        onAdShown()
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        // A missing error is reported as code 0.
        reportErrorCode(error?.code ?: 0)
    }

    override fun onAdClicked(ad: MaxAd?) {
        onAdClicked()
    }

    override fun onAdHidden(ad: MaxAd?) {
    }

    override fun onAdRevenuePaid(ad: MaxAd?) {
        reportRevenue(ad)
    }

    override fun dispose() {
        // After the base disposes, the view is released and getAd returns null.
        super.dispose()
        postTarget(view)
        view = null
        loadedAd = null
    }

    override fun onTargetReady(target: Any) {
        // Targets that are not a MaxAdView are only passed to the base.
        super.onTargetReady(target)
        (target as? MaxAdView)?.destroy()
    }
}
