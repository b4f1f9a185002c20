package com.cleversolutions.adapters.vungle

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.mediation.BannerAgent
import com.cleversolutions.ads.mediation.MediationAdInfo
import com.cleversolutions.ads.mediation.NetworkAgent
import com.vungle.warren.InitCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException

/**
 * Vungle: the unit settings hold the "appId" and the unit's "placementId".
 */
class VungleAdapter : NetworkAgent("Vungle"), InitCallback {

    override val requiredVersion: String
        get() = "6.12.1"

    override fun getVersionAndVerify(): String = requiredVersion

    override fun prepareSettings(info: MediationAdInfo) {
        if (appID.isEmpty()) appID = info.data.optString("appId")
    }

    override fun initMain() {
        // The SDK shows its ads over the activity it starts with, then over the resumed one;
        // without an activity the initialization is retried later.
        Vungle.init(appID, contextService.activity, this)
    }

    override fun onSuccess() = onInitialized(true, "")

    override fun onError(exception: VungleException?) = onInitialized(false, exception?.localizedMessage ?: "")

    private fun placement(info: MediationAdInfo) = info.data.optString("placementId", info.unitId)

    override fun initBanner(info: MediationAdInfo, size: AdSize): BannerAgent = VungleBannerAdapter(placement(info), null)

    override fun initInterstitial(info: MediationAdInfo): AdAgent = VungleInterstitialAdapter(placement(info), null)

    override fun initRewarded(info: MediationAdInfo): AdAgent = VungleInterstitialAdapter(placement(info), null)
}
