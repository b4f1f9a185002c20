package com.cleversolutions

import android.app.Activity
import android.view.ViewGroup
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.internal.impl.CASBannerInternal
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

    private fun vungle(placement: String) =
        """{"networks":[{"net":"Vungle","label":"all","settings":"{\"appId\":\"1\",\"placementId\":\"$placement\"}"}]}"""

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
    fun interstitialAndRewardedFromVungleShowAndClose() {
        val manager = testManager(activity, "vungle", vungle("video"), AdType.Interstitial, AdType.Rewarded)
        waitFor { manager.isInterstitialReady && manager.isRewardedReady }
        showAndClose { manager.showInterstitial(activity, events) }
        assertEquals(listOf("shown:Vungle", "clicked", "complete", "closed"), events.list)

        events.list.clear()
        showAndClose { manager.showRewarded(activity, events) }
        assertEquals(listOf("shown:Vungle", "clicked", "complete", "closed"), events.list)
    }

    @Test
    fun vungleBannerIsShownInTheContainer() {
        val manager = testManager(activity, "vungle-banner", vungle("banner"), AdType.Banner)
        val view = CASBannerInternal(activity, AdSize.BANNER, manager)
        view.adListener = events
        activity.setContentView(view)
        waitFor { events.list == listOf("shown:Vungle") }
        // The adapter's container holds the Vungle banner view
        assertTrue((view.getChildAt(0) as ViewGroup).getChildAt(0) is VungleBanner)
    }

    @Test
    fun emptyPlacementFailsToLoad() {
        val manager = testManager(activity, "vungle-noplacement", vungle(""), AdType.Interstitial)
        val failures = mutableListOf<String?>()
        manager.loadCallbacks.add(object : AdLoadCallback {
            override fun onAdLoaded(type: AdType) {}
            override fun onAdFailedToLoad(type: AdType, error: String?) { failures += error }
        })
        // The stand-in's exception goes through VungleErrorMapper to the load failure
        waitFor { failures.isNotEmpty() }
        assertFalse(manager.isInterstitialReady)
        assertEquals("No Fill", failures[0])
    }
}
