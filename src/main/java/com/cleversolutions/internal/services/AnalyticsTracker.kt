/*
 * Filters ad analytics events with a bit mask taken from the ad config and forwards them. Each log
 * method tests its bits, fills a Bundle and hands it to sendEvent. sendEvent prefers an event
 * listener set on AdEventNames. Otherwise it creates a Firebase logger once an app context exists.
 * The config's revenue share is also turned into the factor that getRevenueFactor returns.
 */
package com.cleversolutions.internal.services

import android.os.Bundle
import android.util.Log
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.ErrorLogger
import com.cleversolutions.ads.bidding.StringConcat
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.mediation.BannerAgent
import com.cleversolutions.basement.AdEventNames
import com.cleversolutions.basement.AdEventNames.AdEventListener
import com.cleversolutions.internal.AdConfigData
import com.cleversolutions.internal.content.AdData
import com.cleversolutions.internal.impl.FirebaseEventLogger
import kotlin.math.roundToLong

internal class AnalyticsTracker {

    private var firebaseAnalytics: FirebaseEventLogger? = null
    private var needsInit = true
    /**
     * While the mask still equals MASK_FAILED, applyConfig replaces it with the config's mask.
     * Once it differs, later configs leave it unchanged.
     */
    private var eventMask = MASK_FAILED
    /**
     * applyConfig replaces the default with 1 minus share/100. For example, a share of 30 gives
     * 0.7.
     */
    private var revenueFactor = 0.9f

    fun getRevenueFactor(): Float {
        val mask = eventMask
        // Returns 1 when the revenue-share bit is clear and at least one impression bit is set.
        // For example, mask 0x80 gives 1f, while 0x280 gives revenueFactor.
        return if (mask and MASK_REVENUE_SHARE == 0 &&
            (mask and MASK_IMPRESSION_AF != 0 || mask and MASK_IMPRESSION_FB != 0)) 1f
        else revenueFactor
    }

    fun applyConfig(data: AdConfigData) {
        if (eventMask == MASK_FAILED) {
            eventMask = data.eventMask
            if (CasManager.instance.testMode == true)
                eventMask = eventMask or MASK_TEST_MODE
        }
        // Shares outside 0..100 are ignored and the previous factor is kept. A share of 100 yields
        // a factor of 0.
        if (data.revenueShare in 0..100)
            revenueFactor = 1f - data.revenueShare / 100f
    }

    fun logShowSkipped(ad: String, error: String) {
        if (eventMask and MASK_SHOW_SKIPPED != 0)
            logAdEvent("ShowSkipped", ad, error)
    }

    fun logLoadError(error: String) {
        // Load errors are reported only in debug mode, whatever the event mask holds.
        if (CAS.provider.debugMode)
            logAdEvent("LoadData", "Waterfall", error)
    }

    fun logMediationEvent(agent: AdAgent, action: String, waterfall: String?) {
        val mask = when {
            // The "LastPage" placement check comes before the banner check, so a banner agent with
            // that placement id is filtered by MASK_LAST_PAGE.
            agent.getPlacementId() == "LastPage" -> MASK_LAST_PAGE
            agent is BannerAgent -> MASK_WF_IMP
            else -> MASK_WF_ANY_AD
        }
        // Every bit of the chosen mask must be set in eventMask, otherwise the event is dropped.
        if (eventMask and mask != mask) return
        val params = Bundle()
        params.putString("ad", agent.adType.name)
        params.putString("action", action)
        params.putString("adapter", agent.name)
        if (action == "TryShow") {
            try {
                // Accuracy 2 reports a price of 0. Otherwise revenue is scaled by 1000 and
                // rounded, so 0.0025 becomes 2.5 and then 3. If reading from the agent throws, the
                // error is logged and the event is sent without a price.
                if (agent.getPriceAccuracy() == 2) {
                    params.putLong("price", 0L)
                } else {
                    val cpm = 1_000.0 * agent.revenue
                    params.putLong("price", cpm.roundToLong())
                }
            } catch (e: Throwable) {
                ErrorLogger.logError(e, StringConcat.concat("Analytics cpm failed", ": "), "CAS", e)
            }
        }
        if (!waterfall.isNullOrEmpty())
            params.putString("waterfall", waterfall)
        sendEvent(AdEventNames.INSTANCE.adEvent, params)
    }

    fun logImpression(impression: AdData) {
        // Impressions with price accuracy 2 are never reported to either target.
        if (impression.getPriceAccuracy() == 2) return
        val logAppsFlyer = eventMask and MASK_IMPRESSION_AF == MASK_IMPRESSION_AF
        val logFirebase = eventMask and MASK_IMPRESSION_FB == MASK_IMPRESSION_FB
        if (!(logAppsFlyer || logFirebase)) return
        val params = Bundle()
        params.putString("ad_platform", "CAS")
        params.putString("ad_source", impression.getSourceName())
        params.putString("ad_format", impression.adType.name)
        params.putString("ad_unit_name", impression.getPlacementId())
        params.putString("currency", "USD")
        params.putDouble("value", impression.revenue)
        // When both bits are set, the same Bundle is sent twice: as "ad_impression" and under the
        // impressionEvent name.
        if (logFirebase)
            sendEvent("ad_impression", params)
        if (logAppsFlyer)
            sendEvent(AdEventNames.INSTANCE.impressionEvent, params)
    }

    private fun logAdEvent(action: String, ad: String, msg: String) {
        val params = Bundle()
        params.putString("ad", ad)
        params.putString("action", action)
        params.putString("msg", msg)
        sendEvent(AdEventNames.INSTANCE.failEvent, params)
    }

    private fun sendEvent(name: String, params: Bundle) {
        // A listener set on AdEventNames receives every event and bypasses the Firebase path
        // entirely.
        val listener = AdEventNames.INSTANCE.listener
        if (listener != null) {
            logEvent(listener, name, params)
            return
        }
        // needsInit is cleared only once an app context exists, so earlier calls retry on the next
        // event. Detection runs only once. If it fails, firebaseAnalytics stays null and later
        // events are dropped.
        if (needsInit) {
            val context = CasManager.instance.service.appContext
            if (context == null) {
                Log.w("CAS", "Analytics handler have not context")
            } else {
                needsInit = false
                var logger: FirebaseEventLogger? = null
                try {
                    // Check Available FireBase Module
                    Class.forName("com.google.firebase.analytics.FirebaseAnalytics")
                    logger = FirebaseEventLogger(context)
                } catch (ignore: NoClassDefFoundError) {
                } catch (ignore: ClassNotFoundException) {
                } catch (e: Throwable) {
                    ErrorLogger.logError(e, StringConcat.concat("Initialize Firebase Analytics error", ": "), "CAS", e)
                }
                firebaseAnalytics = logger
            }
        }
        firebaseAnalytics?.let { logEvent(it, name, params) }
    }

    private fun logEvent(eventListener: AdEventListener, name: String, params: Bundle) {
        try {
            eventListener.onEvent(name, params)
        } catch (e: ClassNotFoundException) {
            // Analytics class is not available: the event is ignored
        } catch (e: Throwable) {
            ErrorLogger.logError(e, StringConcat.concat("Analytics", ": "), "CAS", e)
        }
    }

    private companion object {
        /**
         * Bit flags combined in eventMask, which comes from the ad config, with MASK_TEST_MODE
         * added in test mode.
         */
        const val MASK_WF_ANY_AD = 1
        const val MASK_WF_IMP = 2
        const val MASK_LAST_PAGE = 4
        const val MASK_FAILED = 4
        const val MASK_TEST_MODE = 8
        const val MASK_SHOW_SKIPPED = 0x10
        const val MASK_IMPRESSION_AF = 0x80
        const val MASK_IMPRESSION_FB = 0x100
        const val MASK_REVENUE_SHARE = 0x200
    }

}
