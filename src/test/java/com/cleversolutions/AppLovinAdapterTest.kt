/*
 * Robolectric tests for a single AppLovin network. Interstitial and rewarded ads are shown through
 * one manager, and their events and CPM are checked. A banner must show a MaxAdView and, once the
 * refresh interval passes, a different one. showAndCloseWithPrice wraps the test's callback so the
 * shown ad's CPM can be captured.
 */
package com.cleversolutions

import android.app.Activity
import com.applovin.mediation.ads.MaxAdView
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdInfo2
import com.cleversolutions.ads.AdType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLovinAdapterTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val networks = """{"networks":[{"net":"AppLovin","label":"bid","settings":"{\"sdkKey\":\"key\",\"unitId\":\"max-unit\"}"}]}"""

    /** Shows an ad, taps and closes it; returns the events and the shown ad's price. */
    private fun showAndCloseWithPrice(show: (AdCallback) -> Unit): Pair<List<String>, Double> {
        // Stays 0.0 if onShown never fires, so a missing impression also shows up as a price
        // mismatch.
        var price = 0.0
        val list = showAndClose { events ->
            show(object : AdCallback by events {
                override fun onShown(ad: AdInfo2) {
                    price = ad.getCpm()
                    events.onShown(ad)
                }
            })
        }
        return list to price
    }

    @Test
    fun interstitialAndRewardedWonByTheBidShowAndClose() {
        val manager = testManager(activity, "applovin-fullscreen", networks, AdType.Interstitial, AdType.Rewarded)
        waitFor { manager.isInterstitialReady && manager.isRewardedReady }
        val expected = listOf("shown:AppLovin", "clicked", "complete", "closed")
        // The stand-in's ads pay 0.002 USD per impression: a 2.0 USD CPM bid
        assertEquals(expected to 2.0, showAndCloseWithPrice { manager.showInterstitial(activity, it) })
        // The same expectation holds for rewarded, since both ad types come from the one network
        // in the settings.
        assertEquals(expected to 2.0, showAndCloseWithPrice { manager.showRewarded(activity, it) })
    }

    @Test
    fun bannerIsShownInTheBannerContainerAndRefreshed() {
        val manager = testManager(activity, "applovin-banner", networks, AdType.Banner)
        val events = Events()
        val view = bannerView(activity, manager, events)
        waitFor { view.childCount == 1 && view.getChildAt(0) is MaxAdView }
        waitFor { events.list == listOf("shown:AppLovin") }
        // The shown bid is spent: the refresh bids again and shows a new network view
        val first = view.getChildAt(0)
        advance(30_000)
        // An identity check: the refresh must put in a new view rather than keep the first
        // MaxAdView.
        waitFor { view.getChildAt(0) !== first && view.getChildAt(0) is MaxAdView }
        waitFor { events.list == listOf("shown:AppLovin", "shown:AppLovin") }
    }
}
