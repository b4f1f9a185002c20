/*
 * Connects Pangle. The app id comes from the first unit that has one, and PAGSdk.init starts the
 * SDK. Its success and fail callbacks report the result. Every ad type is handed to a
 * PangleBidding built with the unit's "slotId", falling back to info.unitId.
 */
package com.cleversolutions.adapters.pangle

import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidMediation
import com.cleversolutions.ads.mediation.MediationAdInfo
import com.cleversolutions.ads.mediation.NetworkAgent

/**
 * Pangle, a bidding network: the unit settings hold the "appId" and the unit's "slotId".
 */
class PangleAdapter : NetworkAgent("Pangle"), PAGSdk.PAGInitCallback {

    override val requiredVersion: String
        get() = "5.5.0.5"

    override fun getVersionAndVerify(): String = PAGSdk.getSDKVersion()

    override fun prepareSettings(info: MediationAdInfo) {
        // Once appID is non-empty, later units' ids are ignored.
        if (appID.isEmpty()) appID = info.data.optString("appId")
    }

    override fun initMain() {
        PAGSdk.init(contextService.context, appID, this)
    }

    override fun success() = onInitialized(true, "")

    /**
     * With no message the code is reported instead; for example, code 4000 with null gives "Code:
     * 4000".
     */
    override fun fail(code: Int, message: String?) = onInitialized(false, message ?: "Code: $code")

    /**
     * The banner size is not passed to the bidding.
     */
    override fun initBidding(typeID: Int, info: MediationAdInfo, size: AdSize?): BidMediation? =
        PangleBidding(typeID, info, info.data.optString("slotId", info.unitId))
}
