/*
 * Drives full-screen ads in test ad mode: interstitial and rewarded shows, the interval between
 * interstitials, the last page ad that opens when no network has ads, and an ad type turned on
 * later. Managers come from testManager with inline network settings. Shows record their events in
 * an Events list. Time-based behaviour such as countdowns is moved along with advance on the main
 * looper's clock.
 */
package com.cleversolutions

import android.app.Activity
import android.view.KeyEvent
import android.widget.Button
import android.widget.TextView
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.R
import com.cleversolutions.internal.lastpagead.LastPageActivity
import com.cleversolutions.internal.services.PrefsUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FullscreenAdsTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Used by tests that show without showAndClose. It is per test instance, so its list starts
     * empty in each test.
     */
    private val events = Events()

    @Test
    fun interstitialFromUnityLoadsShowsAndCloses() {
        // With no types given, testManager leaves the builder's default ad types.
        val manager = testManager(activity, "inter")
        val loaded = mutableListOf<AdType>()
        manager.loadCallbacks.add(object : AdLoadCallback {
            override fun onAdLoaded(type: AdType) { loaded += type }
            override fun onAdFailedToLoad(type: AdType, error: String?) {}
        })
        // Waits for both the ready flag and the load callback, so the callback is checked as well.
        waitFor { manager.isInterstitialReady && AdType.Interstitial in loaded }
        // showAndClose taps the ad, then closes it, so clicked comes before closed.
        assertEquals(listOf("shown:Unity", "clicked", "complete", "closed"), showAndClose { manager.showInterstitial(activity, it) })
        // The next ad loads after the close
        waitFor { manager.isInterstitialReady }
    }

    @Test
    fun rewardedCompletesOnReward() {
        val manager = testManager(activity, "rewarded")
        waitFor { manager.isRewardedReady }
        assertEquals(listOf("shown:Unity", "clicked", "complete", "closed"), showAndClose { manager.showRewarded(activity, it) })
    }

    @Test
    fun intervalRefusesSecondInterstitial() {
        val manager = testManager(activity, "interval")
        waitFor { manager.isInterstitialReady }
        // This first show sets the time of the last impression that the interval is counted from.
        showAndClose { manager.showInterstitial(activity, it) }
        // Set only after the first show, so that show was not refused. Reset in finally so a
        // failed assertion still leaves the interval at 0.
        CAS.provider.interstitialInterval = 60
        try {
            manager.showInterstitial(activity, events)
            waitFor { events.list.isNotEmpty() }
            // single() also checks that no shown event came with the refusal.
            assertEquals("failed:Interval between impressions has not yet passed", events.list.single())
        } finally {
            CAS.provider.interstitialInterval = 0
        }
    }


    /** Shows an interstitial with no networks, so the last page ad opens; returns its page. */
    private fun openLastPage(id: String): LastPageActivity {
        // NO_NETWORKS leaves nothing to load, so the show can only go to the last page ad.
        val manager = testManager(activity, id, NO_NETWORKS)
        // Headline, call to action and link, followed by two empty fields.
        manager.setLastPageAd(LastPageAdContent("Our game", "Play now", "https://example.com", "", ""))
        // Waits until this manager is the current one and has no interstitial ready.
        waitFor { CAS.manager === manager && !manager.isInterstitialReady }
        manager.showInterstitial(activity, events)
        // The last page ad opens as a new activity, which Robolectric records instead of starting.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // Builds that activity from the recorded intent, so its views exist and can be clicked.
        return Robolectric.buildActivity(LastPageActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
    }

    @Test
    fun lastPageAdWhenNoNetworkHasAds() {
        // On the page, the close button counts down before it works.
        val page = openLastPage("lastpage")
        assertEquals("Our game", page.findViewById<TextView>(R.id.cas_native_headline)!!.text.toString())
        waitFor { events.list == listOf("shown:LastPage") }

        val close = page.findViewById<Button>(R.id.cas_native_cancel)!!
        // Clicking during the countdown does not finish the page.
        close.performClick()
        assertFalse(page.isFinishing)
        // Five steps of 1 s move the clock 5 s, enough for the button to read Close.
        repeat(5) { advance(1000) }
        assertEquals("Close", close.text.toString())
        close.performClick()
        assertTrue(page.isFinishing)
        // Lets the delayed close work run before the closed event is awaited.
        advance(300)
        waitFor { "closed" in events.list }
    }

    @Test
    fun lastPageAdClosesOnBackAfterCountdown() {
        val page = openLastPage("lastpage-back")
        waitFor { events.list == listOf("shown:LastPage") }
        // A press is a down and an up event of the back key.
        val back = { listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { page.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) } }
        // Back is ignored while the countdown runs.
        back()
        assertFalse(page.isFinishing)
        repeat(5) { advance(1000) }
        back()
        assertTrue(page.isFinishing)
        advance(300)
        waitFor { "closed" in events.list }
    }

    @Test
    fun disabledTypeDoesNotLoad() {
        // Only Rewarded is enabled, so Interstitial starts off.
        val manager = testManager(activity, "types", UNITY, AdType.Rewarded)
        // Registered before the load so no failure is missed.
        val failures = loadFailures(manager)
        waitFor { manager.isRewardedReady }
        assertFalse(manager.isTypeEnabled(AdType.Interstitial))
        manager.loadInterstitialAd()
        // A load of a disabled type fails with this message and loads nothing.
        waitFor { failures == listOf("Manager is disabled") }
        assertFalse(manager.isInterstitialReady)

        // Turning the type on loads it with no further load call.
        manager.setEnabled(AdType.Interstitial, true)
        waitFor { manager.isInterstitialReady }
        // The enabled types are stored in preferences; with Rewarded and Interstitial both on, the
        // stored value is 6.
        assertEquals(6, PrefsUtil.getPreferences(activity).getInt("pref_enabled_types", 0))
    }
}
