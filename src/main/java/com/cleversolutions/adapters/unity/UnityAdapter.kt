/*
 * Connects Unity Ads. The game id comes from the first unit that has one. initMain starts the SDK
 * with isDemoAdMode() as its test flag, and the SDK's callbacks report the result. Banner,
 * interstitial and rewarded units use the unit's "placementId", falling back to info.unitId.
 * Rewarded uses the same agent class as interstitial, and mute changes are forwarded to UnityAds.
 */
package com.cleversolutions.adapters.unity

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.mediation.BannerAgent
import com.cleversolutions.ads.mediation.MediationAdInfo
import com.cleversolutions.ads.mediation.NetworkAgent
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds

/**
 * Unity Ads: the unit settings hold the "gameId" and the unit's "placementId".
 */
class UnityAdapter : NetworkAgent("Unity"), IUnityAdsInitializationListener {

    override val requiredVersion: String
        get() = "4.9.2"

    override fun getVersionAndVerify(): String = UnityAds.getVersion()

    override fun prepareSettings(info: MediationAdInfo) {
        // Once appID is non-empty, later units' ids are ignored.
        if (appID.isEmpty()) appID = info.data.optString("gameId")
    }

    override fun initMain() {
        // The demo mode is read here, so it only affects Unity's test flag at initialization.
        UnityAds.initialize(contextService.context, appID, isDemoAdMode(), this)
    }

    override fun onInitializationComplete() = onInitialized(true, "")

    /**
     * A null failure message is reported as an empty string.
     */
    override fun onInitializationFailed(message: String?) = onInitialized(false, message ?: "")

    /**
     * Passes the mediation layer's mute state straight to UnityAds.
     */
    override fun onMuteAdSoundsChanged(isMute: Boolean) = UnityAds.setMuted(isMute)

    private fun placement(info: MediationAdInfo) = info.data.optString("placementId", info.unitId)

    override fun initBanner(info: MediationAdInfo, size: AdSize): BannerAgent = UnityBannerAdapter(placement(info))

    override fun initInterstitial(info: MediationAdInfo): AdAgent = UnityInterstitialAdapter(placement(info))

    override fun initRewarded(info: MediationAdInfo): AdAgent = UnityInterstitialAdapter(placement(info))
}
