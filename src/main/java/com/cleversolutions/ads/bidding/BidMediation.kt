package com.cleversolutions.ads.bidding

import android.util.Log
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.mediation.BaseAgent
import com.cleversolutions.ads.mediation.MediationAdInfo
import com.cleversolutions.internal.bidding.BidManager
import com.cleversolutions.internal.mediation.MediationHost
import com.cleversolutions.internal.mediation.MediationListener
import com.cleversolutions.internal.services.HttpResult
import com.cleversolutions.internal.services.MediationManager
import com.cleversolutions.internal.services.NetworkRequestTask
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection

/**
 * Bidding wrapper for one network and ad type. The type flag is 1 banner, 2 interstitial, 4
 * rewarded or 8 native. It holds at most one BidData and listens for the inner agent, bid
 * callbacks and HTTP responses.
 */
abstract class BidMediation(
    val adTypeId: Int,
    data: MediationAdInfo
) : BaseAgent(data),
    MediationListener, BiddingCallback, NetworkRequestTask.ResponseListener {

    companion object {
        @WorkerThread
        fun getEcpmFor(net: String, adType: Int): Double {
            MediationManager.mediations[net]?.let { asset ->
                // Ad type flags: 1 banner, 2 interstitial, 4 rewarded
                val ecpm = when (adType) {
                    1 -> asset.adTypeECPM[0]
                    2 -> asset.adTypeECPM[1]
                    4 -> asset.adTypeECPM[2]
                    else -> return 0.001
                }
                if (ecpm > 0f) return ecpm.toDouble()
            }
            if (net == "AdMob") return 0.001
            return getEcpmFor("AdMob", adType) - 0.01
        }

        /**
         * An nbr of 0 or any unlisted code gives "No bid".
         */
        fun getNoBidReason(nbr: Int): String {
            return when (nbr) {
                1 -> "Technical Error"
                2 -> "Invalid Request"
                3 -> "Known Web Spider"
                4 -> "Suspected Non-Human Traffic"
                5 -> "Cloud, Data center, or Proxy IP"
                6 -> "Unsupported Device"
                7 -> "Blocked Publisher or Site"
                8 -> "Unmatched User"
                9 -> "Daily Reader Cap Met"
                10 -> "Daily Domain Cap Met"
                else -> "No bid"
            }
        }
    }

    private var bid: BidData? = null
    var agent: AdAgent? = null
    var auctionId: String = ""
    private var expireTime = 0L
    var lastPrice = 0.0
        private set

    init {
        // initAgent copies this priority onto every inner agent.
        priority = 1
    }

    @WorkerThread
    override fun reset() {
        // super.reset runs first, then the price is snapshotted, so lastPrice and the message show
        // the bid that is being reported to BidManager.
        super.reset()
        lastPrice = price
        message = "Last: %.4f".format(lastPrice)
        (manager as? BidManager)?.onBidSuccess(this)
    }

    @WorkerThread
    override fun markBlocked() {
        super.markBlocked()
        manager?.log("Bid Timeout", this, false)
        (manager as? BidManager)?.onUnitBidExpired(this)
    }

    @WorkerThread
    override fun setErrorWithDelay(message: String, delay: Long) {
        // The price and bid are cleared before the base error handling, so isReady is false from
        // then on.
        lastPrice = 0.0
        clearBid()
        super.setErrorWithDelay(message, delay)
    }

    /**
     * Builds the ad unit agent.
     */
    @WorkerThread
    abstract fun createAgent(): AdAgent

    protected fun attachToManager(agent: AdAgent) {
        // Needs a non-null manager and throws otherwise.
        initAgent(agent, manager!!)
    }

    /**
     * Sets up the agent with the current price and network info and keeps it as the bid agent.
     */
    fun initAgent(agent: AdAgent, manager: MediationHost) {
        // The agent gets the price at this moment; a later bid change does not update it.
        agent.setup(manager, price, networkInfo)
        agent.priority = priority
        this.agent = agent
    }

    /**
     * Requests the url without a body.
     * @param host url to request.
     * @param callback optional callback for response to request.
     */
    @WorkerThread
    protected fun requestUrl(host: String, callback: BiddingCallback? = null) {
        val request = Request.Builder().url(host)
        // With a null callback, the response is ignored.
        NetworkRequestTask(request, callback, null).dispatch()
    }

    /**
     * Create a post request task and send it to the server.
     * @param host url to request.
     * @param postBody data to send to the server.
     */
    @WorkerThread
    protected fun postRequest(host: String, postBody: String) {
        val request = Request.Builder().url(host)
            .post(RequestBody.create(null, postBody))
        // Responses arrive in onResponse on this object.
        NetworkRequestTask(request, null, this).dispatch()
    }

    /**
     * expireTime starts at 0, so the bid counts as expired until startExpiry is called.
     */
    protected fun isExpired() = expireTime < System.currentTimeMillis()

    protected fun startExpiry() {
        // 5min fixed delay
        expireTime = System.currentTimeMillis() + 300000
    }

    protected fun bindAgent(agent: AdAgent) {
        agent.setLoadListener(this)
    }

    open fun clearBid() {
        bid = null
        // auctionId is cleared too, so parseBidResponse only matches bids with no impid until a
        // new id is set.
        auctionId = ""
    }

    @WorkerThread
    open fun requestWinUrl(price: Double, listener: BiddingCallback) {
        val b = bid
        if (b == null) {
            listener.onBidFailed(BidError("Bid is null"))
            return
        }
        val url = b.buildNurlUrl(price)
        // A missing nurl, or a URL already built from this bid, is reported as success with an
        // empty JSON object so the win flow still goes on.
        if (url == null) {
            // url is missing or was already built
            listener.onBidReceived(JSONObject())
            return
        }
        requestUrl(url, listener)
    }

    open fun onBidLost(nbr: Int, biddingPrice: Double) {
        // A bid that has not expired is kept for the next auction. The loss URL is built before
        // clearBid, because clearBid drops the bid.
        if (isExpired()) {
            agent?.let {
                it.logInfo("Ad has Expired")
                it.disposeSafely()
                agent = null
            }
            // Send loss notification
            bid?.buildLurlUrl(nbr, biddingPrice)?.let { requestUrl(it) }
            clearBid()
        }
    }

    /**
     * Checks whether the mediation can be loaded.
     */
    @WorkerThread
    open fun canLoadMediation(mediation: String, data: MediationAdInfo) = false

    /**
     * Method is called when requesting a bidding with the parameters actually set to this network.
     */
    @WorkerThread
    @Throws(JSONException::class)
    open fun onRequest(request: BiddingRequest) {
        failWith("Not implemented")
    }

    /**
     * Method is called with a bid notice for this network.
     */
    @WorkerThread
    open fun onBidNotice(notice: BidNotice) {
        onBidLost(notice.lossReason, notice.price)
    }

    override fun isReady(): Boolean {
        // A held bid is ready only while requestState is 0.
        return bid != null && state == 0
    }

    /**
     * Reports the inner agent's error as a bid error when it is the current agent.
     * @param agent The inner agent.
     */
    override fun onAgentFailedToLoad(agent: AdAgent) {
        // The listener is detached first so this agent sends no more callbacks. Only banner agents
        // are disposed. The failure then goes through setErrorByCode, which reports the bid as
        // expired to BidManager.
        agent.setLoadListener(null)
        if (this.agent == agent) {
            if (adTypeId == 1)
                agent.disposeSafely()
            setErrorByCode(agent.message, agent.errorCode, -1)
        }
    }

    /**
     * Resets the bid state when the inner agent is the current agent.
     * @param agent The inner agent.
     */
    override fun onAgentLoaded(agent: AdAgent) {
        // The listener is detached first; only the current agent triggers reset.
        agent.setLoadListener(null)
        if (this.agent == agent) {
            reset()
        }
    }

    @WorkerThread
    protected fun failWith(message: String) {
        setErrorByCode(message, 0, -1)
    }

    /**
     * Sets a bidding error for the agent.
     * @param message The error message.
     * @param code Local or mediation error code.
     * @param retryDelayMillis Time in milliseconds to set error after which the ad can be made.
     */
    override fun setErrorByCode(message: String, code: Int, retryDelayMillis: Long) {
        // The failure is logged before the error state is set. lastPrice is not zeroed
        // here, so the message keeps the last price.
        manager?.log(
            "Bid failed: $message [$elapsedSinceRetry millis]",
            this, true
        )
        super.setErrorByCode("Last: %.4f".format(lastPrice) + " Error: " + message, code, retryDelayMillis)
        (manager as? BidManager)?.onUnitBidExpired(this)
    }

    /**
     * Event calling when bid request to server failed.
     * @param error The error description for this agent.
     */
    @WorkerThread
    override fun onBidFailed(error: BidError) {
        setErrorByCode(error.getMessage(), error.getCode(), -1)
        error.getResponse()
    }

    /**
     * Event calling when bid request to server gets response.
     * Without an error.
     * @param response Response from the server or empty bid object.
     */
    @WorkerThread
    public override fun onBidReceived(response: JSONObject) {
        if (bid == null) {
            // A missing "nbr" reads as 0, which maps to "No bid".
            onBidFailed(
                BidError(
                    3,
                    getNoBidReason(response.optInt("nbr")),
                    response
                )
            )
            return
        }
        // A held bid means success: reset snapshots the price and notifies BidManager.
        reset()
    }

    override val adType: AdType get() {
        // Native (8) maps to a type here, but getEcpmFor treats flag 8 as unknown and returns
        // 0.001.
        return when (adTypeId) {
            1 -> AdType.Banner
            2 -> AdType.Interstitial
            4 -> AdType.Rewarded
            8 -> AdType.Native
            else -> AdType.None
        }
    }

    override val price: Double get() = bid?.getPrice() ?: 0.0
    open val networkName: String get() = name

    override fun onResponse(response: HttpResult) {
        val json = response.parseJson()
        val error = response.error
        // 204 and 400 are checked before error, so they win even when an error is present. An
        // empty JSON object counts as a failure.
        if (response.statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
            setErrorByCode("No bid", 3, -1)
        } else if (response.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            setErrorByCode("Invalid Bid request", 0, -1)
        } else if (error != null) {
            onBidFailed(BidError(0, error.toString(), json))
        } else if (json != null && json.length() != 0) {
            onBidReceived(json)
        } else {
            setErrorByCode("Response is empty", 0, -1)
        }
    }

    open fun getAdm(): String? = bid?.getAdm()

    fun getBid() = bid

    fun setBid(bid: BidData?) {
        this.bid = bid
    }

    protected fun parseBidResponse(response: JSONObject) {
        // Always replaces the current bid, with null when nothing matches or parsing throws. The
        // first bid whose impid equals auctionId wins.
        this.bid = try {
            val id = this.auctionId
            var bid: BidData? = null
            if (response.length() != 0) {
                val seats = response.optJSONArray("seatbid")
                if (seats != null) {
                    for (i in 0 until seats.length()) {
                        val seat = seats.getJSONObject(i)
                        val bids = seat.optJSONArray("bid")
                        if (bids != null) {
                            for (ib in 0 until bids.length()) {
                                val bidItem = bids.getJSONObject(ib)
                                if (bidItem.optString("impid") == id) {
                                    bid = BidData(
                                        bidItem,
                                        seat.optString("seat"),
                                        response.optString("bidid"),
                                        response.optString("cur", "USD"),
                                        bidItem.optDouble("price", 0.0),
                                        bidItem.optString("adm")
                                    )
                                    break
                                }
                            }
                            // The inner break only leaves the bid loop; this leaves the seat loop.
                            if (bid != null) break
                        }
                    }
                }
            }
            bid
        } catch (ex: Throwable) {
            Log.e("CAS", "Create bid response: " + ex.javaClass.name, ex)
            null
        }
    }
}
