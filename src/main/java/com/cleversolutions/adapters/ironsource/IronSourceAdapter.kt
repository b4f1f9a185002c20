/*
 * Connects IronSource. prepareSettings takes the app key from the first unit that has one.
 * initMain starts the SDK with the current activity and this adapter as listener, and both success
 * and failure are reported through onInitialized. Interstitial and rewarded units each get a new
 * agent that receives the unit info before it is returned.
 */
package com.cleversolutions.adapters.ironsource

import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.mediation.MediationAdInfo
import com.cleversolutions.ads.mediation.NetworkAgent
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.sdk.InitializationListener
import com.ironsource.mediationsdk.utils.IronSourceUtils

/**
 * IronSource: the unit settings hold the "appKey".
 */
class IronSourceAdapter : NetworkAgent("IronSource"), InitializationListener {

    override val requiredVersion: String
        get() = "7.5.1"

    override fun getVersionAndVerify(): String = IronSourceUtils.getSDKVersion()

    override fun prepareSettings(info: MediationAdInfo) {
        // Once appID is non-empty, later units' keys are ignored.
        if (appID.isEmpty()) appID = info.data.optString("appKey")
    }

    override fun initMain() {
        // The SDK starts with an activity; without one the initialization is retried later.
        IronSource.init(contextService.activity, appID, this)
    }

    override fun onInitializationComplete() = onInitialized(true, "")

    /**
     * A null failure message is reported as an empty string.
     */
    override fun onInitializationFailed(message: String?) = onInitialized(false, message ?: "")

    /**
     * setMediationAd runs inside also, so the agent holds its info before the caller receives it.
     */
    override fun initInterstitial(info: MediationAdInfo): AdAgent =
        IronSourceInterstitialAdapter().also { it.setMediationAd(info) }

    override fun initRewarded(info: MediationAdInfo): AdAgent =
        IronSourceRewardedAdapter().also { it.setMediationAd(info) }
}
