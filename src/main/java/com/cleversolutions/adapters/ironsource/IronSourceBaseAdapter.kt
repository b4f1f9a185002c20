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
import com.cleversolutions.ads.mediation.i
import com.cleversolutions.ads.mediation.k_2

/**
 * Handles both interstitial and manual rewarded callbacks. The AdInfo it keeps is what impressions
 * are matched against and what h() reads the auction id from.
 */
abstract class IronSourceBaseAdapter : i(), LevelPlayRewardedVideoManualListener,
    LevelPlayInterstitialListener, IronSourceAdHolder, ImpressionDataListener {

    private var adInfo: AdInfo? = null
    private var mediationAd: k_2? = null

    init {
        l0(true)
    }

    override fun K() {
        super.K()
        // Cleared on reset so a stale AdInfo cannot match an impression from a later load.
        adInfo = null
    }

    override fun getAdInfo(): AdInfo? = adInfo

    override fun setListener(info: k_2?) {
        mediationAd = info
    }

    /**
     * Falls back to the superclass value when setListener has not supplied mediationAd.
     */
    override fun c(): String? = mediationAd?.c() ?: super.c()

    override fun h(): String? = adInfo?.auctionId

    override fun m(): String = mediationAd?.a() ?: "IronSource"

    override fun o(): String = IronSourceUtils.getSDKVersion()

    /* - LevelPlayInterstitialListener Impl - */

    override fun onAdClicked(info: AdInfo?) {
        onAdClicked()
    }

    override fun onAdClicked(placement: Placement?, info: AdInfo?) {
        onAdClicked()
    }

    override fun onAdClosed(info: AdInfo?) {
        // The impression listener is removed once the ad closes or fails to show, so no later
        // impressions reach this adapter.
        IronSource.removeImpressionDataListener(this)
        Y()
    }

    override fun onAdLoadFailed(error: IronSourceError?) {
        reportError(error)
    }

    override fun onAdOpened(info: AdInfo?) {
        // Replaces the info stored by onAdReady, because impressions are matched against the
        // AdInfo of the ad that actually opened.
        adInfo = info
        onAdShown()
    }

    override fun onAdReady(info: AdInfo?) {
        setAdInfo(info)
        onAdLoaded()
    }

    override fun onAdRewarded(placement: Placement?, info: AdInfo?) {
        Z()
    }

    override fun onAdShowFailed(error: IronSourceError?, info: AdInfo?) {
        IronSource.removeImpressionDataListener(this)
        // A null error still fails the show, using a fixed message.
        n0(error?.errorMessage ?: "Empty error")
    }

    override fun onAdShowSucceeded(info: AdInfo?) {}

    /* - ImpressionDataListener Impl - */

    override fun onImpressionSuccess(data: ImpressionData) {
        reportImpression(data, getAdInfo())
    }

    /* - Internal - */

    fun setAdInfo(info: AdInfo?) {
        adInfo = info
    }

    fun getMediationAd(): k_2? = mediationAd
}
