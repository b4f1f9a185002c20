/*
 * Holds the process-wide per-placement registry used by VungleBannerAdapter, and turns a
 * VungleException into a single onAdFailedToLoad call on any AdAgent. Each exception code belongs
 * to a group with a fixed message, error code and, for some groups, a third argument. A null
 * exception and any unlisted code both end as "Unknown error" with code 0.
 */
package com.cleversolutions.adapters.vungle

import com.cleversolutions.ads.mediation.AdAgent
import com.vungle.warren.error.VungleException
import java.lang.ref.WeakReference
import java.util.HashMap

object VungleErrorMapper {

    /**
     * Maps a placement to the banner adapter registered for it; a null value and a missing key
     * both mean none is registered.
     */
    val bannerInstances = HashMap<String, WeakReference<VungleBannerAdapter>?>()

    // Maps a Vungle exception code to a load failure of the agent
    fun reportError(agent: AdAgent, error: VungleException?) {
        if (error == null) {
            agent.onAdFailedToLoad("Unknown error", 0)
            return
        }
        when (error.exceptionCode) {
            1 ->
                agent.onAdFailedToLoad("No Fill", 3)
            4, 37 ->
                agent.onAdFailedToLoad("Ad Expired", 1001, 0f)
            8 ->
                agent.onAdFailedToLoad("Instance already presenting or loading", 0, 5f)
            10, 25 ->
                agent.onAdFailedToLoad("Operation canceled", 0)
            11, 20, 23, 24, 33, 38 ->
                agent.onAdFailedToLoad("No connection", 2, 10f)
            14, 21, 22, 26 ->
                agent.onAdFailedToLoad("Server error", 2)
            15 ->
                agent.onAdFailedToLoad("Already playing", 0)
            27, 31, 32 ->
                agent.onAdFailedToLoad("WebView Error", 0)
            6, 7, 9, 16 ->
                agent.onAdFailedToLoad("Not initialized", 0)
            // This group forwards the exception's own localized message instead of a fixed text,
            // with code 6 and 360f.
            3, 5, 12, 13, 17, 18, 19, 28, 29, 30, 34, 35, 36 ->
                agent.onAdFailedToLoad(error.localizedMessage, 6, 360f)
            else ->
                agent.onAdFailedToLoad("Unknown error", 0)
        }
    }
}
