package com.cleversolutions.ads

import android.app.Activity
import com.cleversolutions.basement.ListenerList

/**
 * Loads and shows the ads of one CAS id.
 */
interface AdsManager {
    val id: String
    val loadCallbacks: ListenerList<AdLoadCallback>
    val isInterstitialReady: Boolean
    val isRewardedReady: Boolean

    fun setLastPageAd(content: LastPageAdContent?)
    /** Shows an interstitial when the app returns to the foreground. */
    fun setGlobalCallback(callback: AdCallback)
    fun clearCallback()
    fun isTypeEnabled(type: AdType): Boolean
    fun setEnabled(type: AdType, enabled: Boolean)
    fun loadInterstitialAd()
    fun loadRewardedAd()
    fun showInterstitial(activity: Activity, callback: AdCallback?)
    fun showRewarded(activity: Activity, callback: AdCallback?)
}
