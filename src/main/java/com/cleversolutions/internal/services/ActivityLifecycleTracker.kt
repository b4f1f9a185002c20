/*
 * Relays Android activity lifecycle callbacks to registered listeners and drives the resume-ad
 * flow. Each pause schedules a 2-second timer. If no resume cancels it first, the timeout marks a
 * show as pending and postpones the resume controller. The next resume then dispatches listeners
 * on the main thread, asks the controller to show an ad and flushes the manager's pending actions.
 * Started events go to FullscreenAd, and stopped events reach listeners directly on the calling
 * thread.
 */
package com.cleversolutions.internal.services

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.cleversolutions.basement.CancellableTask
import com.cleversolutions.basement.Dispatcher
import com.cleversolutions.basement.ListenerList
import com.cleversolutions.internal.content.FullscreenAd

internal class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

    val listeners = ListenerList<ActivityListener>()

    /**
     * Set only by the pause timeout and cleared by the next resumed dispatch, so one long pause
     * leads to at most one show attempt.
     */
    private var pendingShow = false
    private var pauseTimer: CancellableTask? = null

    private fun onPauseTimeout() {
        // Activity stayed paused: try to display interstitial as resume it.
        pendingShow = true
        CasManager.instance.resumeAdController?.postponeAd()
    }

    private fun dispatchDestroyed(activity: Activity) {
        // Each listener runs inside its own try, so a throwing listener is only logged and the
        // remaining listeners still get the event.
        listeners.forEach {
            try {
                it.onActivityDestroyed(activity)
            } catch (e: Throwable) {
                Log.e("CAS", "From event", e)
            }
        }
    }

    private fun dispatchResumed(activity: Activity) {
        listeners.forEach {
            try {
                it.onActivityResumed(activity)
            } catch (e: Throwable) {
                Log.e("CAS", "From event", e)
            }
        }
        // After all activity listeners processed
        if (pendingShow) {
            pendingShow = false
            CasManager.instance.resumeAdController?.tryShowAd(activity)
        }
        CasManager.instance.flushPendingActions()
    }

    fun isPendingShow(): Boolean = pendingShow

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The main-thread hop is posted only when first() yields a listener.
        if (listeners.first() != null) {
            Dispatcher.runOnMainThread {
                dispatchDestroyed(activity)
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // A resume within 2000 ms cancels this task, so only pauses longer than that reach
        // onPauseTimeout.
        pauseTimer = Dispatcher.postDelayed(2000L) { onPauseTimeout() }
    }

    override fun onActivityResumed(activity: Activity) {
        pauseTimer?.cancel()
        pauseTimer = null
        Dispatcher.runOnMainThread {
            dispatchResumed(activity)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        FullscreenAd.onActivityStarted(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        listeners.forEach {
            try {
                it.onActivityStopped(activity)
            } catch (e: Throwable) {
                Log.e("CAS", "From event", e)
            }
        }
    }
}
