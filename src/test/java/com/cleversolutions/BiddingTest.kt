/*
 * Checks how bids and the waterfall decide which ad is shown, how a bid's notice URLs get their
 * macros filled, and that a network request reports back on the main thread. Each show test starts
 * a manager by CAS id against a local settings server, waits for an interstitial, then shows, taps
 * and closes it through showAndClose. The outcome is read from the first recorded event and from
 * log lines under the Pangle tag.
 */
package com.cleversolutions

import android.app.Activity
import android.os.Looper
import com.cleversolutions.ads.InitResult
import com.cleversolutions.ads.bidding.BidData
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BiddingCallback
import com.cleversolutions.internal.services.HttpResult
import com.cleversolutions.internal.services.NetworkRequestTask
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BiddingTest {

    /**
     * JUnit 4 makes a new instance for each test, so each test gets its own activity and its own
     * server.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Stopped by stopServer after each test.
     */
    private val server = settingsServer()

    @After
    fun stopServer() = server.stop()

    /**
     * Robolectric's ShadowLog keeps every log call, so win and loss notices can be read back as
     * plain messages.
     */
    private fun pangleLog() = ShadowLog.getLogsForTag("Pangle").map { it.msg }

    /**
     * The ids name settings on the server that decide which networks bid or sit in the waterfall,
     * and at what price.
     */
    private fun showAndCloseFrom(id: String): List<String> {
        val results = mutableListOf<InitResult>()
        val manager = remoteManager(activity, server, id, results)
        // 10 s instead of waitFor's default of 5 s, since settings must arrive and the auction
        // must finish before the ad is ready.
        waitFor(10_000) { manager.isInterstitialReady }
        return showAndClose { manager.showInterstitial(activity, it) }
    }

    @Test
    fun higherBidWinsAndLowerBidLoses() {
        // Pangle bids 1.0 over the waterfall's Unity unit at 0.5
        assertEquals("shown:Pangle", showAndCloseFrom("com.example.bidding-win").first())
        // Only the prefix is matched, so the price in the win line is not checked.
        assertTrue(pangleLog().any { it.startsWith("win ") })

        // The waterfall's Unity unit at 3.0 beats the bid, and Pangle hears of its loss
        assertEquals("shown:Unity", showAndCloseFrom("com.example.bidding-lose").first())
        // Polled with waitFor, since the loss notice may come after the show. The "3" ties it to
        // the 3.0 waterfall price that beat the bid.
        waitFor { pangleLog().any { it.startsWith("loss 3") } }
    }

    @Test
    fun waterfallTriesHigherPriceFirstAndFallsBackOnFailure() {
        // Tapjoy at 2.0 comes before Unity at 1.0, though listed after it
        assertEquals("shown:Tapjoy", showAndCloseFrom("com.example.waterfall-order").first())
        // Tapjoy's zone fails to load, so the waterfall goes on to Unity
        assertEquals("shown:Unity", showAndCloseFrom("com.example.waterfall-fallback").first())
    }

    @Test
    fun bidDataFillsNoticeMacrosOnce() {
        // impid, adid and the bid id given to BidData fill AUCTION_ID, AUCTION_AD_ID and
        // AUCTION_BID_ID.
        val json = JSONObject().put("impid", "imp1").put("adid", "ad9")
            .put("nurl", "http://127.0.0.1/win?p=\${AUCTION_PRICE}&min=\${AUCTION_MIN_TO_WIN}&id=\${AUCTION_ID}&ad=\${AUCTION_AD_ID}&bid=\${AUCTION_BID_ID}&mbr=\${AUCTION_MBR}")
            .put("lurl", "http://127.0.0.1/loss?r=\${AUCTION_LOSS}")
            .put("burl", "http://127.0.0.1/bill?p=\${AUCTION_PRICE}")
        // 2.0 is the price that fills AUCTION_PRICE in both the win and billing URLs.
        val bid = BidData(json, "seat", "bid1", "USD", 2.0, "")
        // Traced: p=2 from the price, min=1.5 from the argument, id=imp1, ad=ad9 and bid=bid1 from
        // the JSON and constructor.
        assertEquals("http://127.0.0.1/win?p=2&min=1.5&id=imp1&ad=ad9&bid=bid1&mbr=0.75", bid.buildNurlUrl(1.5))
        // A second call gives null, so the win notice is built at most once.
        assertNull(bid.buildNurlUrl(1.5))
        // Once the win notice has been built, the loss notice is not built.
        assertNull(bid.buildLurlUrl(102, 1.5))
        // The won ad's billing notice is still sent once, when it is shown
        assertEquals("http://127.0.0.1/bill?p=2", bid.buildBurlUrl(1.5))
        // The billing notice is also built only once.
        assertNull(bid.buildBurlUrl(1.5))
    }

    @Test
    fun networkRequestDeliversResponseOnMainThread() {
        // Written from callbacks and read inside waitFor on the same thread.
        var result: HttpResult? = null
        var body: JSONObject? = null
        var onMain = false
        val callback = object : BiddingCallback {
            override fun onBidReceived(json: JSONObject) { body = json }
            override fun onBidFailed(error: BidError) {}
        }
        // The builder targets /com.example.app on the local server. The callback gets the parsed
        // body, and the trailing lambda gets the HttpResult.
        NetworkRequestTask(Request.Builder().url(server.address() + "/com.example.app"), callback) {
            // Records which thread ran the result lambda.
            onMain = Looper.myLooper() == Looper.getMainLooper()
            result = it
        }.dispatch()
        // Waits for both, since the body and the result come through separate callbacks.
        waitFor { result != null && body != null }
        assertEquals(200, result!!.statusCode)
        assertTrue(onMain)
        // The first network in the served settings.
        assertEquals("Unity", body!!.getJSONArray("networks").getJSONObject(0).getString("net"))
    }
}
