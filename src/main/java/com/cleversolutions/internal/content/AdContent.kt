/*
 * Base content for a loaded ad that turns agent events into analytics, revenue and user callbacks,
 * each posted through a new CallbackDispatcher. One flags int holds three bits: 1 is shown, 2 is
 * impression reported and 4 is completed. reportShown, reportImpression and
 * reportImpressionIfNeeded check and set these bits, so each event is reported once until a close
 * or show failure sets all three.
 */
package com.cleversolutions.internal.content

import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.RevenueCallback
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.mediation.StringBuilderFactory.newBuilder
import com.cleversolutions.internal.mediation.MediationController
import com.cleversolutions.internal.services.CasManager

internal abstract class AdContent(
    val controller: MediationController,
    var callback: AdCallback?
) {
    private var flags = 0

    open fun reportClick(agent: AdAgent) {
        agent.logInfo("Click")
        logEvent("Click", agent)
        CallbackDispatcher(callback).schedule(0, Unit)
    }

    fun reportImpression(agent: AdAgent, rawRevenue: Double, priceAccuracy: Int) {
        // Bit 2 blocks a second impression; only clearImpressionFlag drops it so a later
        // impression can be reported again.
        if ((flags and 2) == 2) return
        flags = flags or 2
        val adData = AdData(agent, rawRevenue, priceAccuracy)
        agent.logInfo(newBuilder("Impression: ").append(CasManager.instance.decimalFormat.format(adData.revenue)).toString())
        adData.reportRevenue(agent.context)
        val callback = callback
        if (callback is RevenueCallback) {
            CallbackDispatcher(callback).schedule(6, adData)
        }
    }

    protected fun logEvent(event: String, adInfo: AdAgent) {
        // Test mode, an empty placement id or a missing controller manager each skip the analytics
        // event.
        if (CasManager.testMode == true) return

        val placement = adInfo.getPlacementId()
        if (placement.isEmpty()) return

        val manager = controller.manager ?: return
        CasManager.analyticsTracker.logMediationEvent(adInfo, event, manager.settings.identifier)
    }

    fun reportImpressionIfNeeded(agent: AdAgent) {
        // If a flag is not set, then it is necessary to report Impression.
        if ((flags and 2) != 2) {
            // Raw revenue is the CPM divided by 1000, so a CPM of 2.5 is reported as 0.0025 per
            // impression.
            reportImpression(agent, agent.getCpm() / 1000.0, agent.getPriceAccuracy())
        }
    }

    fun reportShown(agent: AdAgent) {
        if ((flags and 1) == 1) return
        flags = flags or 1
        val adData = AdData(agent, agent.getCpm() / 1000.0, agent.getPriceAccuracy())
        adData.getCreativeId()?.let {
            agent.logInfo("Shown creative: $it")
        } ?: agent.logInfo("Shown")

        val callbackDispatcher = CallbackDispatcher(callback)
        // If the agent does not report itself displayed and no impression was sent yet, shown and
        // impression go out together as type 7 and bit 2 is set. Otherwise only type 5 (shown) is
        // posted.
        if (!agent.isDisplayed() && (flags and 2) != 2) {
            flags = flags or 2
            agent.logInfo(newBuilder("Impression: ").append(CasManager.instance.decimalFormat.format(adData.revenue)).toString())
            adData.reportRevenue(agent.context)
            callbackDispatcher.schedule(7, adData)
        } else {
            callbackDispatcher.schedule(5, adData)
        }
    }

    @WorkerThread
    open fun onShowFailed(agent: AdAgent, errorMessage: String) {
        // 7 sets the shown, impression and completed bits together, so no further shown or
        // impression event is reported.
        flags = 7 // Close current status
    }

    open fun onAdClosed(agent: AdAgent) {
        flags = 7 // Close current status
    }

    fun isCompleted(): Boolean {
        return (flags and 4) == 4
    }

    fun isShown(): Boolean {
        return (flags and 1) == 1
    }

    fun markCompleted() {
        flags = flags or 4
    }

    fun clearImpressionFlag() {
        flags = flags and (1 shl 1).inv()
    }
}
