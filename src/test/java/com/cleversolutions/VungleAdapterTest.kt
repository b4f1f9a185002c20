/*
 * Runs the mediation manager under Robolectric against the Vungle adapter. Interstitial and
 * rewarded ads must report shown, clicked, complete and closed in that order. A banner must place
 * a VungleBanner inside the adapter's container. An empty placement must end as a No Fill load
 * failure with nothing ready.
 */
package com.cleversolutions

import android.app.Activity
import android.view.ViewGroup
import com.cleversolutions.ads.AdType
import com.vungle.warren.VungleBanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VungleAdapterTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = Events()

    /**
     * Builds the network configuration JSON with one Vungle entry. Its settings are themselves a
     * JSON string, so their inner quotes are escaped twice. The argument becomes placementId, and
     * an empty argument gives an empty placement.
     */
    private fun vungle(placement: String) =
        """{"networks":[{"net":"Vungle","label":"all","settings":"{\"appId\":\"1\",\"placementId\":\"$placement\"}"}]}"""

    @Test
    fun interstitialAndRewardedFromVungleShowAndClose() {
        val manager = testManager(activity, "vungle", vungle("video"), AdType.Interstitial, AdType.Rewarded)
        waitFor { manager.isInterstitialReady && manager.isRewardedReady }
        // The events recorded while showAndClose shows and closes the ad must come in exactly this
        // order. The rewarded ad on the next line must give the same sequence.
        assertEquals(listOf("shown:Vungle", "clicked", "complete", "closed"), showAndClose { manager.showInterstitial(activity, it) })
        assertEquals(listOf("shown:Vungle", "clicked", "complete", "closed"), showAndClose { manager.showRewarded(activity, it) })
    }

    @Test
    fun vungleBannerIsShownInTheContainer() {
        val manager = testManager(activity, "vungle-banner", vungle("banner"), AdType.Banner)
        val view = bannerView(activity, manager, events)
        // Comparing the whole list, not just its last entry, also proves that no click or failure
        // was recorded before the banner was shown.
        waitFor { events.list == listOf("shown:Vungle") }
        // The adapter's container holds the Vungle banner view
        assertTrue((view.getChildAt(0) as ViewGroup).getChildAt(0) is VungleBanner)
    }

    @Test
    fun emptyPlacementFailsToLoad() {
        val manager = testManager(activity, "vungle-noplacement", vungle(""), AdType.Interstitial)
        val failures = loadFailures(manager)
        // The stand-in's exception goes through VungleErrorMapper to the load failure
        waitFor { failures.isNotEmpty() }
        assertFalse(manager.isInterstitialReady)
        assertEquals("No Fill", failures[0])
    }
}
