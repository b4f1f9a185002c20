/*
 * Connects AdMob to the mediation layer. initMain starts MobileAds with this adapter as the
 * listener, and its completion reports success. Banner and rewarded units take "unitId" from the
 * unit's data, fall back to info.unitId, and each gets a fresh AdRequest builder.
 */
package com.cleversolutions.adapters.admob

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.mediation.BannerAgent
import com.cleversolutions.ads.mediation.MediationAdInfo
import com.cleversolutions.ads.mediation.NetworkAgent
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnInitializationCompleteListener

/**
 * AdMob: the unit settings hold the ad "unitId". Banners are native ads; there is no interstitial.
 */
class AdMobAdapter : NetworkAgent("AdMob"), OnInitializationCompleteListener {

    override val requiredVersion: String
        get() = "22.0.0"

    override fun getVersionAndVerify(): String = MobileAds.getVersion()

    override fun initMain() {
        MobileAds.initialize(contextService.context, this)
    }

    /**
     * Always reports success with an empty message.
     */
    override fun onInitializationComplete() = onInitialized(true, "")

    private fun adUnit(info: MediationAdInfo) = info.data.optString("unitId", info.unitId)

    /**
     * The requested size is not passed to NativeAgent.
     */
    override fun initBanner(info: MediationAdInfo, size: AdSize): BannerAgent = NativeAgent(adUnit(info), AdRequest.Builder())

    override fun initRewarded(info: MediationAdInfo): AdAgent = RewardedAgent(adUnit(info), AdRequest.Builder())
}
