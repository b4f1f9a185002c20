/*
 * Shows a fullscreen ad through one agent, using a static current slot so only one such ad counts
 * as active at a time. show claims the slot and starts the agent. A show failure, a close or a
 * launcher restart releases it through closeAgent, which disposes the agent, notifies the
 * controller and runs queued actions. After that, the next load is triggered. Interstitial closes
 * also record the time canShow uses to enforce the provider interval.
 */
package com.cleversolutions.internal.content

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.basement.CancellableTask
import com.cleversolutions.basement.Dispatcher
import com.cleversolutions.basement.ListenerList
import com.cleversolutions.internal.TimeUtils
import com.cleversolutions.internal.lastpagead.LastPageAgent
import com.cleversolutions.internal.mediation.Waterfall
import com.cleversolutions.internal.mediation.MediationController
import com.cleversolutions.internal.services.CasManager
import java.util.concurrent.atomic.AtomicLong

/** Fullscreen ad — at most one instance shown at a time ([current]). */
internal class FullscreenAd(
    controller: MediationController,
    callback: AdCallback?
) : AdContent(controller, callback) {

    private var currentAgent: AdAgent? = null
    private val queue = ListenerList<Runnable>()

    companion object {
        private var current: FullscreenAd? = null
        private var pendingTimer: CancellableTask? = null
        internal val lastInterstitialTime = AtomicLong(0L)

        /** @return true if there is an active ad now. */
        fun isBlocked(): Boolean {
            return current != null
        }

        /**
         * @return true if given [type] is possible to show. (Based on settings)
         */
        fun canShow(type: AdType): Boolean {
            // Check possible interval for interstitial
            if (type == AdType.Interstitial) {
                val delay = CAS.provider.interstitialInterval
                // With an interval of 30, a close at time T blocks interstitials until more than
                // 30000 ms have passed. An interval below 1 disables the check.
                if (delay >= 1 && lastInterstitialTime.get() + delay * 1000L >= System.currentTimeMillis()) {
                    return false
                }
            }
            return true
        }

        /**
         * When the launcher activity is started while an ad is active,
         * the active ad is failed after a delay.
         */
        fun onActivityStarted(activity: Activity) {
            // Any activity start cancels a pending timer. Only a MAIN intent with the LAUNCHER
            // category, while an ad is active, starts a new 2 second timer.
            pendingTimer?.cancel()
            pendingTimer = null
            val ad = current ?: return
            val intent = activity.intent ?: return
            if (intent.action != Intent.ACTION_MAIN) return
            val set = intent.categories
            if (set != null && set.contains(Intent.CATEGORY_LAUNCHER)) {
                pendingTimer = Dispatcher.postDelayed(2000L) {
                    restartLauncher(ad)
                }
            }
        }

        /**
         * Holds [action] until the active ad closes; false when no ad is active.
         */
        fun queueWhileActive(action: Runnable): Boolean {
            val ad = current ?: return false
            ad.queue.add(action)
            return true
        }

        private fun restartLauncher(ad: FullscreenAd) {
            // The timer acts only if the same ad is still current, so an ad that closed in the
            // meantime is not failed again.
            if (ad === current) {
                pendingTimer = null

                // Launcher activity new created this current app, so impression is failed!
                Log.e("CAS", "Restart launcher activity so impression failed")
                ad.closeAgent(ad.currentAgent)
                ad.reportShowFailed(0)
                ad.preloadNext()
            }
        }
    }

    @WorkerThread
    override fun onShowFailed(agent: AdAgent, errorMessage: String) {
        super.onShowFailed(agent, errorMessage)
        // A failure from an ad that is no longer current only updates the flags.
        if (this !== current) return
        agent.logError("Show failed: $errorMessage")
        agent.setErrorWithDelay(errorMessage, -1L)
        closeAgent(agent)
        // A LastPage agent failure ends the chain with a show-failed callback. Any other agent's
        // failure logs an event and asks the controller to show again with the same callback.
        if (agent is LastPageAgent) {
            reportShowFailed(0)
            preloadNext()
        } else {
            if (errorMessage.isNotEmpty()) logEvent("Fail:$errorMessage", agent)
            preloadNext()
            controller.show(null, callback, false)
        }
    }

    override fun onAdClosed(agent: AdAgent) {
        super.onAdClosed(agent)
        if (this !== current) return
        closeAgent(agent)

        CasManager.instance.resumeAdController?.postponeAd()

        if (controller.adType == AdType.Interstitial) {
            lastInterstitialTime.set(System.currentTimeMillis())
            // Interstitials report completion on every close; other types only after markCompleted
            // has set bit 4.
            CallbackDispatcher(callback).schedule(1, Unit)
        } else if (isCompleted()) {
            agent.logInfo("Completed")
            CallbackDispatcher(callback).schedule(1, Unit)
        }
        // Any impression not yet reported is sent before the closed callback is posted.
        reportImpressionIfNeeded(agent)
        agent.logInfo("Closed")
        logEvent("Closed", agent)
        CallbackDispatcher(callback).schedule(2, Unit)
        preloadNext()
    }

    fun reportShowFailed(code: Int) {
        CallbackDispatcher(callback).schedule(3, TimeUtils.getErrorMessage(code))
    }

    @WorkerThread
    fun show(agent: AdAgent) {
        current = this
        currentAgent = agent
        logEvent("TryShow", agent)
        agent.showContent(this)
    }

    private fun closeAgent(agent: AdAgent?) {
        // Clearing the slot first makes isBlocked return false and stops queueWhileActive
        // accepting actions before the queued ones run.
        current = null
        currentAgent = null
        pendingTimer?.cancel()
        pendingTimer = null

        agent?.let { oldAgent ->
            oldAgent.setContentListener(null)
            oldAgent.disposeSafely()
            controller.onAgentClosed(oldAgent, if (oldAgent.manager !is Waterfall) 1 else 2)
        }
        TimeUtils.runAll(queue)

        // Load mode 5 refreshes here after each close, while preloadNext loads the next ad in
        // every other mode.
        if (CAS.provider.loadMode == 5) {
            controller.refreshAfterClose()
        }
    }

    private fun preloadNext() {
        if (CAS.provider.loadMode != 5) {
            controller.prepareNextLoad()
            controller.loadNext()
        }
    }
}
