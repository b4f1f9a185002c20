/*
 * Loads and shows a Pangle rewarded ad for the slot and hands the loaded ad to the bidding code
 * through PangleBidAgent. The load callback stores the ad, and isReady requires it. showInternal
 * attaches the interaction listener and shows the ad on the agent's activity. Show, dismiss and
 * reward events are forwarded to onAdShown, onDelayedDismiss and onAdCompleted, and load errors
 * are mapped by reportError.
 */
package com.cleversolutions.adapters.pangle

import com.bytedance.sdk.openadsdk.api.PAGClientBidding
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.cleversolutions.ads.mediation.AdAgent

class PangleRewardedAgent(private val slotId: String) : AdAgent(),
    PAGRewardedAdLoadListener, PAGRewardedAdInteractionListener,
    PangleBidAgent {
    private var rewardedAd: PAGRewardedAd? = null

    override fun onStartImpl() {
        PAGRewardedAd.loadAd(slotId, PAGRewardedRequest(), this)
    }

    override fun isReady(): Boolean {
        // Readiness needs both the base-class state and a stored rewarded ad instance.
        return super.isReady() && rewardedAd != null
    }

    override fun showInternal() {
        val ad = rewardedAd
        if (ad == null) {
            // Showing before a successful load reports a show failure instead of throwing.
            postShowFailure("Ad not ready")
        } else {
            // The listener is set just before showing, so reward and dismiss callbacks reach this
            // agent only for ads shown through here.
            ad.setAdInteractionListener(this)
            ad.show(activity)
        }
    }

    override val ad: PangleAd?
        get() = rewardedAd
    override val bidding: PAGClientBidding?
        get() = rewardedAd
    override val tagId: String?
        get() = rewardedAd?.mediaExtraInfo?.get("tag_id") as? String
    override val nativeSdkVersion: String
        get() = PAGSdk.getSDKVersion()

    override fun onAdLoaded(ad: PAGRewardedAd?) {
        // A success callback with no ad instance is reported as a lost instance and nothing is
        // stored.
        if (ad == null) {
            reportLostInstance(this)
            return
        }
        rewardedAd = ad
        onAdLoaded()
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

    override fun onUserEarnedReward(reward: PAGRewardItem?) {
        // An earned reward is reported through onAdCompleted.
        onAdCompleted()
    }

    /**
     * A failed reward grant reports nothing, so onAdCompleted is not called for it.
     */
    override fun onUserEarnedRewardFail(code: Int, message: String?) {}
}
