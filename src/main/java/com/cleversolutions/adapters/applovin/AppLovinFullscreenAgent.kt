package com.cleversolutions.adapters.applovin

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.mediation.MediationAdInfo

/**
 * Loads a MAX fullscreen ad of type [T] for the bidder's unit and shows it; the loaded MaxAd is what
 * the bidder prices. The MAX interstitial and rewarded ads share no type, so the subclass creates
 * [T] and makes the calls on it.
 */
internal abstract class AppLovinFullscreenAgent<T : Any>(private val bidder: AppLovinBidder) : AdAgent(),
    MaxAdListener, MaxAdRevenueListener, AppLovinAdHolder {
    private var fullscreenAd: T? = null
    private var loadedAd: MaxAd? = null
    private var mediationAd: MediationAdInfo? = null

    /**
     * A new MAX ad for the unit, with this agent as its listener and revenue listener.
     */
    protected abstract fun createAd(unitId: String, sdk: AppLovinSdk): T

    protected abstract fun loadAd(ad: T)

    protected abstract fun isAdReady(ad: T): Boolean

    protected abstract fun showAd(ad: T, activity: Activity)

    protected abstract fun destroyAd(ad: T)

    override fun onStartImpl() {
        bidder.applyMra()
        val ad = fullscreenAd ?: createAd(bidder.unitId, bidder.sdk).also {
            fullscreenAd = it
        }
        loadAd(ad)
    }

    override fun isReady(): Boolean {
        return super.isReady() && fullscreenAd?.let { isAdReady(it) } == true
    }

    override fun showInternal() {
        val ad = fullscreenAd
        if (ad == null) postShowFailure("Ad not ready")
        else showAd(ad, activity)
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
        fullscreenAd?.let { destroyAd(it) }
        fullscreenAd = null
        loadedAd = null
    }
}
