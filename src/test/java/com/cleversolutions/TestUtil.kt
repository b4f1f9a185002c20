package com.cleversolutions

import android.app.Activity
import android.os.Looper
import android.view.View
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdInfo2
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsManager
import com.cleversolutions.ads.RevenueCallback
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.Dispatcher
import com.cleversolutions.internal.impl.CASBannerInternal
import org.robolectric.shadows.ShadowDialog

import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CountDownLatch

/**
 * Runs the main looper while the SDK's worker thread works, until [condition] holds.
 */
fun waitFor(timeoutMillis: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue("condition not met in $timeoutMillis ms", condition())
}

/**
 * Lets the SDK's worker thread run what is queued on it now, such as a banner's refresh being
 * scheduled, then moves the clock on, letting delayed work on every thread run.
 */
fun advance(millis: Long) {
    val queued = CountDownLatch(1)
    Dispatcher.post { queued.countDown() }
    waitFor { queued.count == 0L }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    Thread.sleep(50)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Mediation settings with one Unity unit, as the testMediationData extra takes them. */
const val UNITY = """{"networks":[{"net":"Unity","label":"video","settings":"{\"gameId\":\"1\",\"placementId\":\"video\"}"}]}"""

/** No networks: every show falls back to the last page ad. */
const val NO_NETWORKS = """{"networks":[]}"""

/**
 * Records the AdCallback events of shown ads as short strings.
 */
class Events : AdCallback {
    val list = java.util.Collections.synchronizedList(mutableListOf<String>())
    override fun onShown(ad: AdInfo2) { list += "shown:${ad.name}" }
    override fun onShowFailed(message: String) { list += "failed:$message" }
    override fun onClicked() { list += "clicked" }
    override fun onComplete() { list += "complete" }
    override fun onClosed() { list += "closed" }
}

fun testManager(activity: Activity, id: String, networks: String = UNITY, vararg types: AdType): AdsManager {
    val builder = CAS.newManagerBuilder().withTestAdMode(true).withCasId(id)
    builder.withMediationExtras("testMediationData", networks)
    if (types.isNotEmpty()) builder.withAdTypes(*types)
    return builder.initialize(activity)
}

/** Clicks the view tagged [tag] in the newest dialog, as the stand-in ad screens tag them. */
fun clickDialog(tag: String) {
    ShadowDialog.getLatestDialog().window!!.decorView.findViewWithTag<View>(tag).performClick()
}

/**
 * Shows an ad with [show], given a new [Events]; taps the ad, closes it and returns its events.
 */
fun showAndClose(show: (Events) -> Unit): List<String> {
    val events = Events()
    show(events)
    waitFor { events.list.isNotEmpty() }
    clickDialog("ad")
    waitFor { "clicked" in events.list }
    clickDialog("close")
    advance(300)
    waitFor { "closed" in events.list }
    return events.list
}

/** [events] that also adds the revenue of each impression to [revenues]. */
fun withRevenues(events: AdCallback, revenues: MutableList<Double>): AdCallback =
    object : RevenueCallback, AdCallback by events {
        override fun onAdImpression(ad: AdInfo2) { revenues += ad.revenue }
    }

/** The load failure messages of [manager], as they come. */
fun loadFailures(manager: AdsManager): List<String?> {
    val failures = mutableListOf<String?>()
    manager.loadCallbacks.add(object : AdLoadCallback {
        override fun onAdLoaded(type: AdType) {}
        override fun onAdFailedToLoad(type: AdType, error: String?) { failures += error }
    })
    return failures
}

/** A banner view of [manager] placed in [activity], its events going to [events]. */
fun bannerView(activity: Activity, manager: AdsManager, events: Events): CASBannerInternal {
    val view = CASBannerInternal(activity, AdSize.BANNER, manager)
    view.adListener = events
    activity.setContentView(view)
    return view
}
