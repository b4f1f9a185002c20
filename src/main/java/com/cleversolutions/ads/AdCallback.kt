package com.cleversolutions.ads

/**
 * Events of one shown ad, delivered on the main thread.
 */
interface AdCallback {
    fun onShown(ad: AdInfo2) {}
    fun onShowFailed(message: String) {}
    fun onClicked() {}
    /** The ad was watched to the end (for rewarded: the reward is earned). */
    fun onComplete() {}
    fun onClosed() {}
}

/**
 * Receives the impression with its revenue; implement it beside [AdCallback].
 */
interface RevenueCallback {
    fun onAdImpression(ad: AdInfo2)
}

/**
 * Load results of the manager's ad types.
 */
interface AdLoadCallback {
    fun onAdLoaded(type: AdType)
    fun onAdFailedToLoad(type: AdType, error: String?)
}

/**
 * An ad event of the manager.
 */
fun interface AdEvent {
    fun onAdEvent(type: AdType, event: String)
}
