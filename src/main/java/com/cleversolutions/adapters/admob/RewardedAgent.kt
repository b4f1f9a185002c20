/*
 * Loads and shows a Google rewarded ad for the mediation AdAgent. loadOnMainThread goes through
 * the overridable loadRewardedAd, and its callback stores the ad before calling onAdLoaded.
 * showInternal attaches RewardedListener for full-screen and paid events and passes this object as
 * the reward listener, so a reward becomes onAdCompleted. isReady also requires a stored ad, and
 * dispose detaches the content callback and drops the ad.
 */
package com.cleversolutions.adapters.admob

import android.content.Context
import com.cleversolutions.ads.mediation.AdAgent
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

internal open class RewardedAgent(
    private val adUnit: String,
    private val requestBuilder: AdRequest.Builder
) : AdAgent(), OnUserEarnedRewardListener {

    private var rewardedAd: RewardedAd? = null
    /**
     * One listener instance is reused for every ad this agent shows.
     */
    private val rewardListener = RewardedListener(this)

    init {
        setDisplayed(true)
    }

    final override fun dispose() {
        // Detaching first stops a retained ad object from reporting back through rewardListener
        // after disposal.
        rewardedAd?.fullScreenContentCallback = null
        rewardedAd = null
        super.dispose()
    }

    final override fun loadOnMainThread() {
        loadRewardedAd(
            services.context, adUnit, requestBuilder,
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    // The ad is stored before onAdLoaded, so isReady and creativeIdentifier
                    // already see it when listeners react.
                    setRewardedAd(ad)
                    this@RewardedAgent.onAdLoaded()
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    // Load failures use the shared AdMob error mapping.
                    reportLoadError(this@RewardedAgent, error)
                }
            })
    }

    final override fun onStartImpl() {
        postLoadOnMainThread()
    }

    final override val creativeIdentifier: String?
        get() = rewardedAd?.responseInfo?.responseId

    final override fun showInternal() {
        val ad = rewardedAd
        if (ad == null) {
            // This covers both a load that never succeeded and a call after dispose.
            postShowFailure("Ad not ready")
            return
        }
        // Callbacks are attached at show time, so an ad that is loaded but never shown has none.
        ad.fullScreenContentCallback = rewardListener
        ad.onPaidEventListener = rewardListener
        // This agent receives the reward; onUserEarnedReward then calls onAdCompleted.
        ad.show(activity, this)
    }

    final override val nativeSdkVersion: String
        get() = "22.0.0"

    final override fun onUserEarnedReward(reward: RewardItem) {
        onAdCompleted()
    }

    final override fun isReady(): Boolean {
        return super.isReady() && rewardedAd != null
    }

    /**
     * A fresh AdRequest is built from the shared builder on every load. Subclasses can replace the
     * call, and should store the result through setRewardedAd.
     */
    protected open fun loadRewardedAd(
        context: Context, adUnit: String, request: AdRequest.Builder,
        callback: RewardedAdLoadCallback
    ) {
        RewardedAd.load(context, adUnit, request.build(), callback)
    }

    fun setRewardedAd(ad: RewardedAd) {
        rewardedAd = ad
    }
}
