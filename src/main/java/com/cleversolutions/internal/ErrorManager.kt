/*
 * Implements AdsManager with no ads. Readiness and type checks are always false, and the loads,
 * setters and callbacks do nothing. Both show calls report error code 5 to the given callback.
 */
package com.cleversolutions.internal

import android.app.Activity
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsManager
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.basement.Dispatcher
import com.cleversolutions.basement.ListenerList

/**
 * The manager returned when initialization cannot start: it loads nothing and every show fails.
 */
internal class ErrorManager(override val id: String) : AdsManager {
    /**
     * Listeners can be added here, but this class never reports a load result to them.
     */
    override val loadCallbacks = ListenerList<AdLoadCallback>()
    override val isInterstitialReady get() = false
    override val isRewardedReady get() = false

    override fun setLastPageAd(content: LastPageAdContent?) {}
    override fun setGlobalCallback(callback: AdCallback) {}
    override fun clearCallback() {}
    override fun isTypeEnabled(type: AdType) = false
    override fun setEnabled(type: AdType, enabled: Boolean) {}
    override fun loadInterstitialAd() {}
    override fun loadRewardedAd() {}

    override fun showInterstitial(activity: Activity, callback: AdCallback?) = fail(callback)

    override fun showRewarded(activity: Activity, callback: AdCallback?) = fail(callback)

    /**
     * A null callback is ignored. Otherwise onShowFailed gets "Manager is disabled" on the main
     * thread.
     */
    private fun fail(callback: AdCallback?) {
        callback?.let { Dispatcher.runOnMainThread { it.onShowFailed(TimeUtils.getErrorMessage(5)) } }
    }
}
