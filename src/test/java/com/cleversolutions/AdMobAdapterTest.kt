/*
 * Robolectric tests that run a settings string naming only AdMob through a manager. A rewarded ad
 * is loaded, shown and closed, and its single reported revenue is checked. A banner manager is
 * checked to put the network's NativeAdView straight into the banner container.
 */
package com.cleversolutions

import android.app.Activity
import android.widget.TextView
import com.cleversolutions.ads.AdType
import com.cleversolutions.internal.services.CasManager
import com.google.android.gms.ads.nativead.NativeAdView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdMobAdapterTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The one AdMob network has the unit id test-unit, which the native headline assertion below
     * expects to find in its text.
     */
    private val networks = """{"networks":[{"net":"AdMob","label":"all","settings":"{\"unitId\":\"test-unit\"}"}]}"""

    @Test
    fun rewardedLoadsShowsAndCloses() {
        val manager = testManager(activity, "admob-rewarded", networks, AdType.Rewarded)
        waitFor { manager.isRewardedReady }
        val revenues = mutableListOf<Double>()
        // revenues.single() below fails unless exactly one value was collected during the show.
        val events = showAndClose { manager.showRewarded(activity, withRevenues(it, revenues)) }
        assertEquals(listOf("shown:AdMob", "clicked", "complete", "closed"), events)
        // The impression revenue is the paid event's value (the stand-in pays 2500 micros, precise
        // USD) less the revenue share, not the unit's estimated price
        val share = CasManager.instance.analyticsTracker.getRevenueFactor()
        assertEquals(0.0025 * share, revenues.single(), 1e-9)
    }

    @Test
    fun nativeBannerIsShownInTheBannerContainer() {
        val manager = testManager(activity, "admob-banner", networks, AdType.Banner)
        val events = Events()
        val view = bannerView(activity, manager, events)
        // The container must hold exactly one child, and that child must be AdMob's NativeAdView
        // itself.
        waitFor { view.childCount == 1 && view.getChildAt(0) is NativeAdView }
        val native = view.getChildAt(0) as NativeAdView
        assertEquals("AdMob test ad: test-unit", (native.headlineView as TextView).text.toString())
        waitFor { events.list == listOf("shown:AdMob") }
    }
}
