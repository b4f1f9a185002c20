/*
 * Robolectric tests of the banner container. A Unity banner refreshes on its interval and empties
 * on destroy. A hidden banner holds back its refreshes until it is visible again. A manager with
 * no networks shows the last-page native ad. Each test reads the shown events from the shared
 * Events list and moves time with advance.
 */
package com.cleversolutions

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.nativead.NativeAdView2
import com.unity3d.services.banners.BannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BannerTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * JUnit creates a new instance for each test method, so this list starts empty in every test.
     */
    private val events = Events()

    @Test
    fun unityBannerIsShownAndRefreshedThenDestroyed() {
        // Another manager of the app started first: the default interval of 30 s holds for both
        val earlier = testManager(activity, "earlier")
        waitFor { earlier.isInterstitialReady }
        val view = bannerView(activity, testManager(activity, "banner"), events)
        waitFor { view.childCount == 1 && view.getChildAt(0) is BannerView }
        waitFor { events.list == listOf("shown:Unity") }
        val first = view.getChildAt(0)

        advance(30_000)
        waitFor { view.getChildAt(0) !== first && view.getChildAt(0) is BannerView }
        waitFor { events.list == listOf("shown:Unity", "shown:Unity") }
        // The refreshed BannerView replaces the first one rather than sitting beside it.
        assertEquals(1, view.childCount)

        // The agent is read before destroy so that its readiness can still be checked afterwards.
        val agent = view.content!!.adAgent
        view.destroy()
        waitFor { !agent.isReady() }
        assertEquals(0, view.childCount)
    }

    @Test
    fun hiddenBannerShowsNothingUntilVisibleAgain() {
        val view = bannerView(activity, testManager(activity, "hidden-banner"), events)
        waitFor { events.list == listOf("shown:Unity") }
        view.visibility = View.GONE
        // Hiding the banner removes the shown view at once, without waiting.
        assertEquals(0, view.childCount)
        // Refreshes fall due while hidden
        repeat(3) { advance(30_000) }
        // The real sleep and the small advance give any pending refresh a chance to run, so the
        // missing event below carries weight.
        Thread.sleep(500)
        advance(100)
        assertEquals(listOf("shown:Unity"), events.list)
        assertEquals(0, view.childCount)

        view.visibility = View.VISIBLE
        // Becoming visible again brings one new view and exactly one more impression, not one for
        // each missed refresh.
        waitFor { view.childCount == 1 && events.list == listOf("shown:Unity", "shown:Unity") }
    }

    @Test
    fun lastPageBannerWithoutNetworks() {
        // With NO_NETWORKS only the last-page ad can fill the banner, and it is reported as
        // shown:LastPage.
        val manager = testManager(activity, "lastpage-banner", NO_NETWORKS)
        manager.setLastPageAd(LastPageAdContent("Our game", "Play now", "https://example.com", "", ""))
        val view = bannerView(activity, manager, events)
        waitFor { view.childCount == 1 }
        val native = view.getChildAt(0) as NativeAdView2
        assertEquals("Our game", (native.headlineView as TextView).text.toString())
        waitFor { events.list == listOf("shown:LastPage") }
        assertFalse(native.callToActionView == null)
    }
}
