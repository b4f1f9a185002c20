package com.cleversolutions

import android.app.Activity
import android.widget.TextView
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdInfo2
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.RevenueCallback
import com.cleversolutions.internal.impl.CASBannerInternal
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
    private val networks = """{"networks":[{"net":"AdMob","label":"all","settings":"{\"unitId\":\"test-unit\"}"}]}"""

    @Test
    fun rewardedLoadsShowsAndCloses() {
        val manager = testManager(activity, "admob-rewarded", networks, AdType.Rewarded)
        waitFor { manager.isRewardedReady }
        val revenues = mutableListOf<Double>()
        val events = Events()
        val callback = object : RevenueCallback, AdCallback by events {
            override fun onAdImpression(ad: AdInfo2) { revenues += ad.revenue }
        }
        manager.showRewarded(activity, callback)
        waitFor { events.list.isNotEmpty() }
        clickDialog("ad")
        waitFor { "clicked" in events.list }
        clickDialog("close")
        advance(300)
        waitFor { "closed" in events.list }
        assertEquals(listOf("shown:AdMob", "clicked", "complete", "closed"), events.list)
        // The impression revenue is the paid event's value (the stand-in pays 2500 micros, precise
        // USD) less the revenue share, not the unit's estimated price
        val share = CasManager.instance.registry.getRevenueFactor()
        assertEquals(0.0025 * share, revenues.single(), 1e-9)
    }

    @Test
    fun nativeBannerIsShownInTheBannerContainer() {
        val manager = testManager(activity, "admob-banner", networks, AdType.Banner)
        val events = Events()
        val view = CASBannerInternal(activity, AdSize.BANNER, manager)
        view.adListener = events
        activity.setContentView(view)
        waitFor { view.childCount == 1 && view.getChildAt(0) is NativeAdView }
        val native = view.getChildAt(0) as NativeAdView
        assertEquals("AdMob test ad: test-unit", (native.headlineView as TextView).text.toString())
        waitFor { events.list == listOf("shown:AdMob") }
    }
}
