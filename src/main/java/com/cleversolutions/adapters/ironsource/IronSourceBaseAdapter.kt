/*
 * Bridges IronSource LevelPlay interstitial and manual rewarded callbacks to AdAgent events, and
 * matches impression data to the ad. onAdReady sets adInfo and onAdOpened replaces it, and
 * onImpressionSuccess checks each incoming impression against it through reportImpression.
 * mediationAd, given through setMediationAd, overrides unitId and name. dispose clears adInfo but
 * leaves mediationAd in place.
 */
package com.cleversolutions.adapters.ironsource

import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener
import com.ironsource.mediationsdk.utils.IronSourceUtils
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.mediation.MediationAdInfo

/**
 * Handles both interstitial and manual rewarded callbacks. The AdInfo it keeps is what impressions
 * are matched against and what creativeIdentifier reads the auction id from.
 */
abstract class IronSourceBaseAdapter : AdAgent(), LevelPlayRewardedVideoManualListener,
    LevelPlayInterstitialListener, IronSourceAdHolder, ImpressionDataListener {

    private var adInfo: AdInfo? = null
    private var mediationAd: MediationAdInfo? = null

    init {
        setDisplayed(true)
    }

    override fun dispose() {
        super.dispose()
        adInfo = null
    }

    override fun getAdInfo(): AdInfo? = adInfo

    override fun setMediationAd(info: MediationAdInfo?) {
        mediationAd = info
    }

    /**
     * Falls back to the superclass value when setMediationAd has not supplied mediationAd.
     */
    override val unitId: String get() = mediationAd?.unitId ?: super.unitId

    /**
     * This is null until onAdReady or onAdOpened supplies an AdInfo, and null again after dispose.
     */
    override val creativeIdentifier: String? get() = adInfo?.auctionId

    override val name: String get() = mediationAd?.name ?: "IronSource"

    override val nativeSdkVersion: String get() = IronSourceUtils.getSDKVersion()

    /* - LevelPlayInterstitialListener Impl - */

    override fun onAdClicked(info: AdInfo?) {
        onAdClicked()
    }

    override fun onAdClicked(placement: Placement?, info: AdInfo?) {
        onAdClicked()
    }

    override fun onAdClosed(info: AdInfo?) {
        // Both closing and a failed show unregister this impression listener, so impressions that
        // arrive afterwards no longer reach reportImpression for this adapter.
        IronSource.removeImpressionDataListener(this)
        onDelayedDismiss()
    }

    override fun onAdLoadFailed(error: IronSourceError?) {
        reportError(error)
    }

    override fun onAdOpened(info: AdInfo?) {
        // The AdInfo of the opened ad replaces the one from onAdReady, so impressions are matched
        // against the ad that is actually shown.
        adInfo = info
        onAdShown()
    }

    override fun onAdReady(info: AdInfo?) {
        setAdInfo(info)
        onAdLoaded()
    }

    override fun onAdRewarded(placement: Placement?, info: AdInfo?) {
        onAdCompleted()
    }

    override fun onAdShowFailed(error: IronSourceError?, info: AdInfo?) {
        IronSource.removeImpressionDataListener(this)
        // A null error gives the message "Empty error".
        postShowFailure(error?.errorMessage ?: "Empty error")
    }

    override fun onAdShowSucceeded(info: AdInfo?) {}

    /* - ImpressionDataListener Impl - */

    override fun onImpressionSuccess(data: ImpressionData) {
        // Revenue is reported only when the impression's instanceId equals that of the stored
        // AdInfo, whichever callback set it last.
        reportImpression(data, getAdInfo())
    }

    /* - Internal - */

    fun setAdInfo(info: AdInfo?) {
        adInfo = info
    }

    fun getMediationAd(): MediationAdInfo? = mediationAd
}
