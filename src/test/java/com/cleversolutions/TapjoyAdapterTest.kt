package com.cleversolutions

import android.app.Activity
import com.cleversolutions.ads.AdLoadCallback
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
    private val events = Events()

    private fun tapjoy(zone: String) =
        """{"networks":[{"net":"Tapjoy","label":"video","settings":"{\"sdkKey\":\"1\",\"zone\":\"$zone\"}"}]}"""

    private fun showAndClose(show: () -> Unit) {
        show()
        waitFor { events.list.isNotEmpty() }
        clickDialog("ad")
        waitFor { "clicked" in events.list }
        clickDialog("close")
        advance(300)
        waitFor { "closed" in events.list }
    }

    @Test
    fun interstitialAndRewardedFromTapjoyShowAndClose() {
        val manager = testManager(activity, "tapjoy", tapjoy("video"))
        waitFor { manager.isInterstitialReady && manager.isRewardedReady }
        showAndClose { manager.showInterstitial(activity, events) }
        assertEquals(listOf("shown:Tapjoy", "clicked", "complete", "closed"), events.list)

        events.list.clear()
        showAndClose { manager.showRewarded(activity, events) }
        assertEquals(listOf("shown:Tapjoy", "clicked", "complete", "closed"), events.list)
    }

    @Test
    fun emptyZoneFailsToLoad() {
        val manager = testManager(activity, "tapjoy-nozone", tapjoy(""), AdType.Interstitial)
        val failures = mutableListOf<String?>()
        manager.loadCallbacks.add(object : AdLoadCallback {
            override fun onAdLoaded(type: AdType) {}
            override fun onAdFailedToLoad(type: AdType, error: String?) { failures += error }
        })
        waitFor { failures.isNotEmpty() }
        assertFalse(manager.isInterstitialReady)
        assertEquals("No Fill", failures[0])
    }
}
