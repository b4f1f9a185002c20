/*
 * Decides whether to show an interstitial when the app returns from a long pause. It holds the
 * manager weakly. tryShowAd refuses when a skip was requested, showing is blocked, the postpone
 * window is open or an interstitial was shown in the last 60 seconds.
 */
package com.cleversolutions.internal.services

import android.app.Activity
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.internal.ValueHolder
import com.cleversolutions.internal.content.FullscreenAd
import com.cleversolutions.internal.impl.ManagerImpl
import java.lang.ref.WeakReference

internal class ResumeAdController(
    manager: ManagerImpl,
    private val callback: AdCallback
) {

    /**
     * Weak, so the controller does not keep the manager alive. Once the manager is gone, tryShowAd
     * unregisters the controller.
     */
    private val managerRef = ValueHolder(WeakReference(manager))
    val manager get() = managerRef.value.get()
    private var nextAllowedTime = 0L
    private var skipNextResume = false

    @WorkerThread
    fun tryShowAd(activity: Activity) {
        // skipNext suppresses exactly one following attempt.
        if (skipNextResume) {
            skipNextResume = false
            return
        }
        // Manager was disposed
        val manager = manager
        if (manager == null) {
            CasManager.instance.resumeAdController = null
            return
        }
        // Show Blocked
        if (FullscreenAd.isBlocked()) return
        // Postponed
        val now = System.currentTimeMillis()
        // Example: a pause at 0 s fires the timeout at 2 s, and postponeAd sets 12 s, so a resume
        // at 5 s shows nothing.
        if (now < nextAllowedTime) return
        // Interstitial was just now shown
        if (now < FullscreenAd.lastInterstitialTime.get() + 60000) return
        manager.showInterstitial(activity, callback)
    }

    @WorkerThread
    fun skipNext() {
        skipNextResume = true
    }

    @WorkerThread
    fun postponeAd() {
        // Show possible again in 10 seconds
        nextAllowedTime = System.currentTimeMillis() + 10_000
    }

}
