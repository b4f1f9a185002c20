package com.cleversolutions

import android.app.Activity
import android.os.Looper
import android.view.View
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdInfo2
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsManager
import com.cleversolutions.ads.android.CAS
import org.robolectric.shadows.ShadowDialog

import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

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
 * Moves the clock on, letting delayed work on every thread run.
 */
fun advance(millis: Long) {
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
