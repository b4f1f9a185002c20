/*
 * Connects AppLovin MAX. prepareSettings takes the SDK key from the first unit that supplies one.
 * initMain creates the SDK with that key and starts it, and the SDK's callback reports success.
 * Every ad type is handed to an AppLovinBidder, which gets the MAX unit id and this adapter.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidMediation
import com.cleversolutions.ads.mediation.MediationAdInfo
import com.cleversolutions.ads.mediation.NetworkAgent

/**
 * AppLovin MAX: the unit settings hold the "sdkKey" and the MAX ad "unitId". Every ad type bids.
 */
class AppLovinAdapter : NetworkAgent("AppLovin"), AppLovinSdk.SdkInitializationListener {

    /**
     * Assigned only in initMain; any read before that throws.
     */
    lateinit var sdk: AppLovinSdk
        private set

    override val requiredVersion: String
        get() = "12.0.0"

    override fun getVersionAndVerify(): String = AppLovinSdk.VERSION

    override fun prepareSettings(info: MediationAdInfo) {
        // Once appID is non-empty, later units' keys are ignored.
        if (appID.isEmpty()) appID = info.data.optString("sdkKey")
    }

    override fun initMain() {
        sdk = AppLovinSdk.getInstance(appID, contextService.context)
        // Runs between getInstance and initializeSdk, so these properties are set before
        // initialization starts.
        initInternalProperties(this)
        sdk.initializeSdk(this)
    }

    override fun onSdkInitialized() = onInitialized(true, "")

    private fun maxUnitId(info: MediationAdInfo) = info.data.optString("unitId", info.unitId)

    /**
     * The size argument is not passed to the bidder.
     */
    override fun initBidding(typeID: Int, info: MediationAdInfo, size: AdSize?): BidMediation =
        AppLovinBidder(typeID, info, maxUnitId(info), this)
}
