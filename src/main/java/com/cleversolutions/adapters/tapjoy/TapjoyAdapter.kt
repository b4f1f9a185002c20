/*
 * Connects Tapjoy. The SDK key comes from the first unit that has one. initMain reports success or
 * failure at once from connect's boolean result. Interstitial and rewarded units both use
 * TapjoyPlacementAdapter with the unit's "zone", falling back to info.unitId.
 */
package com.cleversolutions.adapters.tapjoy

import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.mediation.MediationAdInfo
import com.cleversolutions.ads.mediation.NetworkAgent
import com.tapjoy.Tapjoy

/**
 * Tapjoy: the unit settings hold the "sdkKey" and the unit's placement "zone".
 */
class TapjoyAdapter : NetworkAgent("Tapjoy") {

    override val requiredVersion: String
        get() = "13.2.1"

    override fun getVersionAndVerify(): String = Tapjoy.getVersion()

    override fun prepareSettings(info: MediationAdInfo) {
        if (appID.isEmpty()) appID = info.data.optString("sdkKey")
    }

    override fun initMain() {
        // Initialization is reported synchronously from connect's return value, with no listener
        // involved.
        if (Tapjoy.connect(contextService.context, appID)) onInitialized(true, "")
        else onInitialized(false, "Connect failed")
    }

    private fun zone(info: MediationAdInfo) = info.data.optString("zone", info.unitId)

    override fun initInterstitial(info: MediationAdInfo): AdAgent = TapjoyPlacementAdapter(zone(info))

    /**
     * Rewarded uses the same agent class as interstitial.
     */
    override fun initRewarded(info: MediationAdInfo): AdAgent = TapjoyPlacementAdapter(zone(info))
}
