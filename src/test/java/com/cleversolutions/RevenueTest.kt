/*
 * Checks impression revenue: what onAdImpression reports, the totals kept in preferences, and
 * which analytics events are sent. Two managers with different server settings show one ad each.
 * The event names that AdEventNames passes to its listener go to sent, and the stored count and
 * revenue are checked after both impressions.
 */
package com.cleversolutions

import android.app.Activity
import com.cleversolutions.ads.AdInfo2
import com.cleversolutions.ads.InitResult
import com.cleversolutions.ads.RevenueCallback
import com.cleversolutions.basement.AdEventNames
import com.cleversolutions.internal.services.PrefsUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RevenueTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val server = settingsServer()
    /**
     * Every event name passed to the AdEventNames listener, in order.
     */
    private val sent = mutableListOf<String>()

    /**
     * Implements RevenueCallback so the manager reports impressions with their revenue, and keeps
     * the close.
     */
    private class RevenueEvents : RevenueCallback, com.cleversolutions.ads.AdCallback {
        val impressions = mutableListOf<AdInfo2>()
        var closed = false
        override fun onAdImpression(ad: AdInfo2) { impressions += ad }
        override fun onClosed() { closed = true }
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun impressionsReportRevenueKeepTotalsAndSendEventsByMask() {
        // The value argument is ignored; only names are checked.
        AdEventNames.INSTANCE.setListener { name, _ -> sent += name }
        val results = mutableListOf<InitResult>()

        // Settings without impression events in their mask
        val quiet = remoteManager(activity, server, "com.example.local", results)
        waitFor { quiet.isInterstitialReady }
        val first = RevenueEvents()
        quiet.showInterstitial(activity, first)
        waitFor { first.impressions.isNotEmpty() }
        // 1.5 CPM less the default 10% share
        assertEquals(0.00135, first.impressions.single().revenue, 1e-9)
        // Closed by hand, since onClosed is needed here along with the impressions.
        clickDialog("close")
        advance(300)
        waitFor { first.closed }
        // The mask in com.example.local's settings sends no impression events.
        assertFalse("ad_impression" in sent)

        // Settings whose mask asks for impression events
        val manager = remoteManager(activity, server, "com.example.app", results)
        waitFor { manager.isRewardedReady }
        val second = RevenueEvents()
        manager.showRewarded(activity, second)
        waitFor { second.impressions.isNotEmpty() }
        // The whole 2.0 CPM of the rewarded weights with a share of 0
        assertEquals(0.002, second.impressions.single().revenue, 1e-9)
        waitFor { "ad_impression" in sent }
        assertTrue("CAS_Impression" in sent)

        val prefs = PrefsUtil.getPreferences(activity)
        // Two impressions, one from each manager.
        assertEquals(2, prefs.getInt("prefs_impression_depth", 0))
        // 3350 equals the sum of both revenues, 0.00135 + 0.002 = 0.00335, times 1,000,000.
        assertEquals(3350L, prefs.getLong("prefs_impression_revenue", 0L))
    }
}
