/*
 * Checks the Tapjoy adapter in test ad mode: a valid zone gives interstitial and rewarded ads that
 * show and close with the usual events. An empty zone makes the load fail with "No Fill".
 */
package com.cleversolutions

import android.app.Activity
import com.cleversolutions.ads.AdType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TapjoyAdapterTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * The zone goes inside the settings string, so its quotes are escaped in the outer JSON.
     */
    private fun tapjoy(zone: String) =
        """{"networks":[{"net":"Tapjoy","label":"video","settings":"{\"sdkKey\":\"1\",\"zone\":\"$zone\"}"}]}"""

    @Test
    fun interstitialAndRewardedFromTapjoyShowAndClose() {
        // No types given, so both interstitial and rewarded load from the same zone.
        val manager = testManager(activity, "tapjoy", tapjoy("video"))
        waitFor { manager.isInterstitialReady && manager.isRewardedReady }
        assertEquals(listOf("shown:Tapjoy", "clicked", "complete", "closed"), showAndClose { manager.showInterstitial(activity, it) })
        assertEquals(listOf("shown:Tapjoy", "clicked", "complete", "closed"), showAndClose { manager.showRewarded(activity, it) })
    }

    @Test
    fun emptyZoneFailsToLoad() {
        // Limited to Interstitial, so the one failure is for that type.
        val manager = testManager(activity, "tapjoy-nozone", tapjoy(""), AdType.Interstitial)
        val failures = loadFailures(manager)
        waitFor { failures.isNotEmpty() }
        assertFalse(manager.isInterstitialReady)
        // The first failure message, checked after the ready flag stays false.
        assertEquals("No Fill", failures[0])
    }
}
