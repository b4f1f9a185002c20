/*
 * Checks the IronSource adapter in test ad mode: its interstitial and rewarded ads load, show and
 * close with the usual events. An impression's revenue comes from the network's impression data,
 * reduced by the revenue factor.
 */
package com.cleversolutions

import android.app.Activity
import com.cleversolutions.ads.AdType
import com.cleversolutions.internal.services.CasManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IronSourceAdapterTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The settings value is itself a JSON string, so its quotes are escaped inside the outer JSON.
     */
    private val networks = """{"networks":[{"net":"IronSource","label":"all","settings":"{\"appKey\":\"1\"}"}]}"""

    @Test
    fun interstitialAndRewardedLoadShowAndClose() {
        val manager = testManager(activity, "ironsource", networks, AdType.Interstitial, AdType.Rewarded)
        waitFor { manager.isInterstitialReady && manager.isRewardedReady }
        assertEquals(listOf("shown:IronSource", "clicked", "complete", "closed"), showAndClose { manager.showInterstitial(activity, it) })
        assertEquals(listOf("shown:IronSource", "clicked", "complete", "closed"), showAndClose { manager.showRewarded(activity, it) })
    }

    @Test
    fun impressionRevenueComesFromTheNetworkImpressionData() {
        val manager = testManager(activity, "ironsource-revenue", networks, AdType.Rewarded)
        waitFor { manager.isRewardedReady }
        val revenues = mutableListOf<Double>()
        // withRevenues passes every event to the Events object and adds each impression's revenue
        // to the list.
        showAndClose { manager.showRewarded(activity, withRevenues(it, revenues)) }
        // IronSource's impression revenue (the stand-in pays 0.001 a view) less the revenue share,
        // not the unit's estimated price
        val share = CasManager.instance.analyticsTracker.getRevenueFactor()
        // Expected is 0.001 times the factor read from the tracker; 1e-9 allows for floating point
        // error.
        assertEquals(0.001 * share, revenues.single(), 1e-9)
    }
}
