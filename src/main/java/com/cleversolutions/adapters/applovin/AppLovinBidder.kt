/*
 * Runs an AppLovin MAX bid as a BidMediation. onRequest creates an agent for ad type 1, 2 or 4,
 * then attaches, binds and marks it requested. When that agent loads, onAgentLoaded resolves the
 * serving network, derives a bid price, matches a collected mediation entry by network name and
 * reports the bid. canLoadMediation collects the "max" entries that this matching depends on.
 * reportLoadError maps MaxError codes to failure types for the agents.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.bidding.BidData
import com.cleversolutions.ads.bidding.BidMediation
import com.cleversolutions.ads.bidding.BiddingRequest
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.mediation.MediationAdInfo

internal class AppLovinBidder(
    adTypeId: Int, data: MediationAdInfo,
    override val unitId: String, private val adapter: AppLovinAdapter
) : BidMediation(adTypeId, data) {

    /**
     * Collects every "max" entry accepted by canLoadMediation; onAgentLoaded looks up the winner by
     * network name.
     */
    private val bidResponses = ArrayList<MediationAdInfo>(8)
    override var networkName = "AppLovin"

    /**
     * A null info logs nothing. Otherwise it logs one line per mediated network response, with its
     * error and credentials.
     */
    private fun logWaterfall(agent: AdAgent, info: MaxAdWaterfallInfo?) {
        info ?: return
        for (item in info.networkResponses) {
            agent.logMessage("${item.mediatedNetwork.name} ${item.error} with ${item.credentials}", true)
        }
    }

    override fun createAgent(): AdAgent {
        // Returns the agent bound in onRequest, and throws NullPointerException if none is bound.
        return agent!!
    }

    override fun isReady(): Boolean {
        return super.isReady() && agent?.isReady() == true
    }

    override fun canLoadMediation(mediation: String, data: MediationAdInfo): Boolean {
        // Entries under any other name are rejected and not collected.
        if (mediation != "max") return false

        // Entries accumulate across calls. Duplicates are kept, and the later lookup takes the
        // first match.
        bidResponses.add(data)
        return true
    }

    override fun onRequest(request: BiddingRequest) {
        // Reset because onAgentLoaded overwrites it with the network resolved on the previous load.
        networkName = "AppLovin"

        // Any other ad type id throws NoWhenBranchMatchedException before an agent is attached.
        val agent: AdAgent = when (adTypeId) {
            1 -> AppLovinBannerAgent(this)
            2 -> AppLovinInterstitialAgent(this)
            4 -> AppLovinRewardedAgent(this)
            else -> throw NoWhenBranchMatchedException()
        }
        attachToManager(agent)
        bindAgent(agent)
        agent.markRequested()
    }

    override fun onAgentLoaded(agent: AdAgent) {
        // Callbacks from an agent that is no longer bound are ignored.
        if (this.agent != agent) return
        val holder = agent as? AppLovinAdHolder
        val ad = holder?.ad
        if (holder == null || ad == null) {
            failWith("Loaded but ad info is null")
            return
        }

        logWaterfall(agent, ad.waterfall)
        // An unresolved name is logged and replaced by "AppLovin", so networkName is never null.
        val network = resolveNetworkName(ad)
            ?: run {
                agent.logError("Mismatch network name: ${ad.networkName}")
                "AppLovin"
            }
        networkName = network

        // A positive revenue is scaled by 1000 with priority 1, e.g. 0.0025 becomes 2.5. Otherwise
        // priority 2 uses Facebook's eCPM, then lastPrice if positive, then 0.001.
        var bidPrice = ad.revenue
        if (bidPrice > 0.0) {
            priority = 1
            bidPrice *= 1000.0
        } else {
            agent.logError("Loaded with unknown price from $network")
            priority = 2
            bidPrice = when {
                network.equals("Facebook") -> BidMediation.getEcpmFor("Facebook", adTypeId)
                lastPrice > 0.0 -> lastPrice
                else -> 0.001
            }
        }

        // info is null when no collected entry matches the network, and it is still passed to
        // setMediationAd.
        val info = bidResponses.find { it.name == network }
        holder.setMediationAd(info)

        // Setup bid info
        setBid(BidData(bidPrice))
        startExpiry()
        super.onAgentLoaded(agent)
    }

    fun applyMra() {
        applyMraProperty(adapter)
    }

    /**
     * A null error and code 204 both give type 3 "No Fill". Codes -1000 and -1001 give type 2, and
     * anything else gives type 0, both with the SDK message.
     */
    fun reportLoadError(agent: AdAgent, e: MaxError?) {
        val message: String
        val type: Int
        if (e == null) {
            type = 3
            message = "No Fill"
        } else {
            logWaterfall(agent, e.waterfall)
            if (e.code == 204) {
                type = 3
                message = "No Fill"
            } else if (e.code == -1000
                    || e.code == -1001) {
                type = 2
                message = e.message
            } else {
                type = 0
                message = e.message
            }
        }

        agent.onAdFailedToLoad(message, type)
    }

    /**
     * Read from the adapter on each access rather than cached.
     */
    val sdk: AppLovinSdk
        get() = adapter.sdk
}
