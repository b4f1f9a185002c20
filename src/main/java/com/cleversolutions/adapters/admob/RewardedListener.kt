/*
 * Forwards AdMob's full-screen callbacks and paid event for one rewarded ad to its AdAgent: shown,
 * clicked, dismissed, show failure and revenue.
 */
package com.cleversolutions.adapters.admob

import com.cleversolutions.ads.mediation.AdAgent
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnPaidEventListener

/**
 * Passes the full-screen events and the paid event of a shown rewarded ad on to its agent.
 */
internal class RewardedListener(private val agent: AdAgent) : FullScreenContentCallback(), OnPaidEventListener {

    override fun onAdShowedFullScreenContent() {
        agent.onAdShown()
    }

    override fun onAdClicked() {
        agent.onAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        // Dismissal uses onDelayedDismiss, the same call the MAX fullscreen agents make when an ad
        // is hidden.
        agent.onDelayedDismiss()
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        // Only the error's message is passed on; its code is dropped.
        agent.postShowFailure(error.message)
    }

    override fun onPaidEvent(value: AdValue) {
        // Revenue goes through the shared reportPaidEvent helper with this agent.
        reportPaidEvent(agent, value)
    }
}
