package com.cleversolutions

import android.app.Activity
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdInfo2
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.RevenueCallback
import com.cleversolutions.internal.services.CasManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IronSourceAdapterTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val networks = """{"networks":[{"net":"IronSource","label":"all","settings":"{\"appKey\":\"1\"}"}]}"""

    private fun showAndClose(events: Events, show: () -> Unit) {
        show()
        waitFor { events.list.isNotEmpty() }
        clickDialog("ad")
        waitFor { "clicked" in events.list }
        clickDialog("close")
        advance(300)
        waitFor { "closed" in events.list }
    }

    @Test
    fun interstitialAndRewardedLoadShowAndClose() {
        val manager = testManager(activity, "ironsource", networks, AdType.Interstitial, AdType.Rewarded)
        waitFor { manager.isInterstitialReady && manager.isRewardedReady }
        val inter = Events()
        showAndClose(inter) { manager.showInterstitial(activity, inter) }
        assertEquals(listOf("shown:IronSource", "clicked", "complete", "closed"), inter.list)
        val rewarded = Events()
        showAndClose(rewarded) { manager.showRewarded(activity, rewarded) }
        assertEquals(listOf("shown:IronSource", "clicked", "complete", "closed"), rewarded.list)
    }

    @Test
    fun impressionRevenueComesFromTheNetworkImpressionData() {
        val manager = testManager(activity, "ironsource-revenue", networks, AdType.Rewarded)
        waitFor { manager.isRewardedReady }
        val revenues = mutableListOf<Double>()
        val recorder = Events()
        val events = object : RevenueCallback, AdCallback by recorder {
            override fun onAdImpression(ad: AdInfo2) { revenues += ad.revenue }
        }
        showAndClose(recorder) { manager.showRewarded(activity, events) }
        // IronSource's impression revenue (the stand-in pays 0.001 a view) less the revenue share,
        // not the unit's estimated price
        val share = CasManager.instance.registry.getRevenueFactor()
        assertEquals(0.001 * share, revenues.single(), 1e-9)
    }
}
