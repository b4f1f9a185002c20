/*
 * Loads and shows a Pangle interstitial for the slot and hands the loaded ad to the bidding code
 * through PangleBidAgent. The load callback stores the ad, and isReady then also requires that
 * stored ad. showInternal attaches the interaction listener and shows the ad on the agent's
 * activity. Show and dismiss events are forwarded to onAdShown and onDelayedDismiss, and load
 * errors are mapped by reportError.
 */
package com.cleversolutions.adapters.pangle

import com.bytedance.sdk.openadsdk.api.PAGClientBidding
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.cleversolutions.ads.mediation.AdAgent

class PangleInterstitialAgent(private val slotId: String) : AdAgent(),
    PAGInterstitialAdLoadListener,
    PAGInterstitialAdInteractionListener, PangleBidAgent {
    private var interstitialAd: PAGInterstitialAd? = null

    override fun onStartImpl() {
        val request = PAGInterstitialRequest()
        PAGInterstitialAd.loadAd(slotId, request, this)
    }

    override fun isReady(): Boolean {
        // A base-class ready state alone is not enough; a loaded ad instance must also be held.
        return super.isReady() && interstitialAd != null
    }

    override fun showInternal() {
        val ad = interstitialAd
        if (ad == null) {
            postShowFailure("Ad not ready")
        } else {
            // The listener is attached at show time rather than at load, so show and dismiss
            // events reach this agent only for ads shown here.
            ad.setAdInteractionListener(this)
            ad.show(activity)
        }
    }

    override val ad: PangleAd?
        get() = interstitialAd
    override val bidding: PAGClientBidding?
        get() = interstitialAd
    override val tagId: String?
        get() = interstitialAd?.mediaExtraInfo?.get("tag_id") as? String
    override val nativeSdkVersion: String
        get() = PAGSdk.getSDKVersion()

    override fun onAdLoaded(ad: PAGInterstitialAd?) {
        // A success callback with no ad instance is reported as a lost instance and nothing is
        // stored.
        if (ad == null) {
            reportLostInstance(this)
        } else {
            interstitialAd = ad
            onAdLoaded()
        }
    }

    override fun onAdShowed() {
        onAdShown()
    }

    override fun onAdDismissed() {
        onDelayedDismiss()
    }

    override fun onError(code: Int, message: String?) {
        reportError(this, code, message)
    }

    override fun dispose() {
        super.dispose()
        // The reference is dropped after the base dispose runs; no destroy call is made on the
        // interstitial here.
        interstitialAd = null
    }
}
