/*
 * Binds one banner agent's view to a banner container and reports its shown, impression and click
 * events through the AdContent flags. The content registers itself as the agent's content listener
 * on creation. destroy clears both listeners before disposing the agent on a background thread.
 * attachBannerView moves the view only when it is not already in the container, while
 * hideBannerView pauses the agent and empties the container.
 */
package com.cleversolutions.internal.content

import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.cleversolutions.basement.Dispatcher
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.mediation.BannerAgent
import com.cleversolutions.ads.mediation.StringBuilderFactory.newBuilder
import com.cleversolutions.internal.impl.CASBannerInternal
import com.cleversolutions.internal.mediation.MediationController
import com.cleversolutions.internal.mediation.MediationListener

internal class BannerContent(
    agent: BannerAgent,
    controller: MediationController
) : AdContent(controller, null) {

    /** Banner agent that owns this content. */
    val adAgent: BannerAgent

    init {
        adAgent = agent
        agent.setContentListener(this)
    }

    override fun reportClick(agent: AdAgent) {
        // A click counts as an impression first, so a clicked banner whose impression was never
        // reported still gets one before the click callback.
        reportImpressionIfNeeded(adAgent)
        super.reportClick(agent)
    }

    @MainThread
    fun attachBannerView(container: CASBannerInternal): Boolean {
        val bannerView = adAgent.view
        if (bannerView == null) {
            adAgent.logError("Attached banner view are null")
            return false
        }
        // A container whose size differs from the agent's ad size is refused before the view is
        // touched.
        if (container.size != adAgent.adSize) {
            adAgent.logError(newBuilder("Size not match with required: ").append(container.size).toString())
            return false
        }
        // If the view is already in this container, it is left alone and the call succeeds without
        // reloading or reporting.
        if (bannerView.parent != container) {
            try {
                (bannerView.parent as? ViewGroup)?.removeView(bannerView)
            } catch (t: Throwable) {
                adAgent.logError("Remove banner from parent: $t")
            }
            try {
                container.removeAllViewsInLayout()
            } catch (t: Throwable) {
                adAgent.logError("Remove all child: $t")
            }
            try {
                bannerView.visibility = View.VISIBLE
                container.addView(bannerView)
                adAgent.loadAd()
                // Once the shown bit is set, a reattach only logs. The first attach reports shown
                // and logs a TryShow event.
                if (isShown()) {
                    adAgent.logInfo("Shown")
                } else {
                    reportShown(adAgent)
                    logEvent("TryShow", adAgent)
                }
            } catch (t: Throwable) {
                adAgent.logError("Attach banner view: " + t)
                // Any failure while adding the view or loading tells the container the attach
                // failed and returns false.
                container.onAttachFailed()
                return false
            }
        }
        return true
    }

    /**
     * Hides the current Banner agent view and clears the container.
     */
    @MainThread
    fun hideBannerView(container: CASBannerInternal) {
        val bannerView = adAgent.view
        // A view that is already GONE counts as hidden, so repeat calls do nothing. A null view
        // still runs the pause and clear steps.
        if (bannerView == null || bannerView.visibility != View.GONE) {
            try {
                adAgent.logMessage("Hidden agent", true)
                adAgent.onMainReady()
            } catch (t: Throwable) {
                adAgent.logError("Exception on pause: $t")
            }
            adAgent.view?.visibility = View.GONE
            try {
                container.removeAllViewsInLayout()
            } catch (t: Throwable) {
                adAgent.logError("Remove all child: $t")
            }
        }
    }

    @MainThread
    fun destroy() {
        callback = null
        adAgent.setLoadListener(null)
        adAgent.setContentListener(null)
        Dispatcher.runOnBackground {
            adAgent.disposeSafely()
        }
    }

    @WorkerThread
    fun onImpressionComplete() {
        try {
            adAgent.onBackgroundReady()
        } catch (t: Throwable) {
            adAgent.logError("Impression complete: $t")
        }
    }

    fun setAgentListener(listener: MediationListener?) {
        adAgent.setLoadListener(listener)
    }

    fun isReady() = adAgent.shownFlag.get()

    fun isVisible() = adAgent.isEnabled()

    fun trackImpression() = reportImpressionIfNeeded(adAgent)
}
