/*
 * Turns a Pangle ad load into a bid. onRequest creates the agent that matches adTypeId, and
 * onAgentLoaded reads the price Pangle attached to the loaded ad and sets the bid from it. The
 * auction result goes back to Pangle through the ad's PAGClientBidding: win in requestWinUrl and
 * loss in onBidNotice. Both of those reach Pangle only after the agent has stored an ad, because
 * bidding stays null until then.
 */
package com.cleversolutions.adapters.pangle

import com.cleversolutions.ads.bidding.BidData
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidMediation
import com.cleversolutions.ads.bidding.BidNotice
import com.cleversolutions.ads.bidding.BiddingCallback
import com.cleversolutions.ads.bidding.BiddingRequest
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.mediation.MediationAdInfo
import org.json.JSONObject
import java.util.Locale

class PangleBidding(adTypeId: Int, data: MediationAdInfo, private val slotId: String) :
    BidMediation(adTypeId, data) {

    override fun onRequest(request: BiddingRequest) {
        // Type ids 1, 2 and 4 map to banner, interstitial and rewarded; any other id fails the
        // request without attaching an agent.
        val agent: AdAgent = when (adTypeId) {
            1 -> PangleBannerAgent(slotId)
            2 -> PangleInterstitialAgent(slotId)
            4 -> PangleRewardedAgent(slotId)
            else -> {
                failWith("Not supported format")
                return
            }
        }
        attachToManager(agent)
        bindAgent(agent)
        agent.markRequested()
    }

    override fun onBidNotice(notice: BidNotice) {
        val agent = agent as? PangleBidAgent
        val bidding = agent?.bidding ?: return
        // Pangle's code for the winning network
        val winBidder = when(notice.bidderName) {
            "Tapjoy" -> "tapjoy"
            "MAX" -> "applovin"
            "AdMob" -> "admob"
            "IronSource" -> "is"
            "Facebook" -> "fan"
            "AppLovin" -> "applovin"
            else -> notice.bidderName.lowercase(Locale.ENGLISH)
        }
        // Pangle's loss reason code
        val lossReason = when (notice.lossReason) {
            // For example, a loss reason of 103 is sent as "102", and any reason not listed,
            // including 0, is sent as "1".
            2 -> "2"
            100 -> "100"
            102, 103 -> "102"
            else -> "1"
        }
        bidding.loss(notice.price, lossReason, winBidder)
        // Reset runs only when a bidding handle exists; with no loaded ad, the early return above
        // skips both the loss report and the reset.
        reset()
    }

    override fun requestWinUrl(price: Double, listener: BiddingCallback) {
        val bidding = (agent as? PangleBidAgent)?.bidding
        if (bidding == null) {
            listener.onBidFailed(BidError("Bid client is null"))
            return
        }
        bidding.win(price)
        // Pangle is notified of the winning price first, and the listener then gets an empty JSON
        // object.
        listener.onBidReceived(JSONObject())
    }

    override fun onAgentLoaded(agent: AdAgent) {
        // Loads from an agent other than the one currently held are ignored.
        if (this.agent != agent) return
        val ad = (agent as? PangleBidAgent)?.ad
        val info = ad?.mediaExtraInfo ?: return onBidFailed(BidError(0, "Loaded but ad info is null", null))
        // The price must be stored as a Number; a missing price or a price stored in another form
        // fails the bid.
        val cpm = (info["price"] as? Number)?.toDouble() ?: return onBidFailed(BidError(0, "Loaded but price is null", null))
        // A price of 2.5 bids 2.5 with priority 1. A zero or negative price bids the previous
        // lastPrice with priority 2, or 0.001 when no positive lastPrice exists.
        if (cpm > 0.0) {
            priority = 1
            setBid(BidData(cpm))
        } else {
            agent.logError("Loaded with unknown price")
            priority = 2
            setBid(BidData(if (lastPrice > 0.0) lastPrice else 0.001))
        }
        super.onAgentLoaded(agent)
    }

    /**
     * Returns the agent created in onRequest and throws if no agent has been set.
     */
    override fun createAgent() = agent!!

    override fun isReady(): Boolean {
        return super.isReady() && agent?.isReady() == true
    }
}
