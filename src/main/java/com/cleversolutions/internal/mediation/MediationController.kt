package com.cleversolutions.internal.mediation

import android.app.Activity
import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BidMediation
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.mediation.BaseAgent
import com.cleversolutions.basement.Dispatcher
import com.cleversolutions.internal.AdConfigData
import com.cleversolutions.internal.TimeUtils
import com.cleversolutions.internal.bidding.BidManager
import com.cleversolutions.internal.content.FullscreenAd
import com.cleversolutions.internal.impl.ManagerImpl
import com.cleversolutions.internal.lastpagead.LastPageAgent
import com.cleversolutions.internal.services.CasManager
import com.cleversolutions.internal.services.MediationManager

/**
 * Loads and shows one ad type: a waterfall of the settings' networks ordered by price, and an
 * auction of the bidding networks. The best of both is shown, or the last page ad.
 */
open class MediationController internal constructor(
    val adType: AdType,
    settings: AdConfigData,
    weights: FloatArray,
    val adSize: AdSize?
) {
    internal var manager: ManagerImpl? = null
        private set

    private var config = settings
    private var unitPrices = weights
    private val bidUnits = HashMap<Int, BidMediation?>()
    internal var waterfall = buildWaterfall()
        private set
    var bidManager: BidManager? = buildBidManager()
        private set

    /** The best price loaded or bid in this load cycle. */
    private var bestPrice = 0.0
    private var loading = false
    private var winPending = false

    protected val isLoading: Boolean
        get() = loading

    val name: String
        get() = if (adSize == null) adType.name else "${adType.name} $adSize"

    val context: Context
        get() = CasManager.service.context

    /** Waterfall units priced below it are not loaded. */
    val floorPrice: Double
        get() = bestPrice

    /** The lowest price a bid must reach. */
    val priceLimit: Double
        get() = bestPrice

    internal fun setListener(manager: ManagerImpl) {
        this.manager = manager
    }

    /**
     * Units sorted by price, highest first; a stable sort keeps equal prices in listed order.
     * Networks with a bidding unit for this type bid instead.
     */
    private fun buildWaterfall(): Waterfall {
        val units = config.networks.indices
            .filter { bidUnitOf(it) == null }
            .map { PriceUnit(config.networks[it], unitPrices.getOrElse(it) { 0f }.toDouble()) }
            .sortedByDescending { it.revenue }
        val minLevel = units.maxOfOrNull { it.networkInfo.priority } ?: 0
        return Waterfall(adType, units.toTypedArray<BaseAgent>(), minLevel, this)
    }

    private fun buildBidManager(): BidManager? {
        val units = config.networks.indices.mapNotNull { bidUnitOf(it) }
        return if (units.isEmpty()) null else BidManager(adType, units.toTypedArray(), this)
    }

    private fun bidUnitOf(index: Int): BidMediation? = bidUnits.getOrPut(index) {
        val info = config.networks[index]
        try {
            MediationManager.getMediation(info.name)?.initBidding(adType.value, info, adSize)
        } catch (e: Throwable) {
            Log.w("CAS", "$name ${info.name} bidding failed: $e")
            null
        }
    }

    /**
     * Rebuilds the units from new settings and starts loading when the type loads on its own, or
     * when a load was in progress.
     */
    internal open fun updateSettings(settings: AdConfigData, weights: FloatArray): MediationController {
        val wasLoading = loading
        reset()
        config = settings
        unitPrices = weights
        bidUnits.clear()
        waterfall = buildWaterfall()
        bidManager = buildBidManager()
        if (wasLoading) load() else loadNext()
        return this
    }

    private val isAutoLoad: Boolean
        get() = CAS.provider.loadMode != 5

    private val isEnabled: Boolean
        get() = manager?.isTypeEnabled(adType) != false

    fun isReady(checkInterval: Boolean): Boolean =
        findReadyAgent() != null && (!checkInterval || FullscreenAd.canShow(adType))

    internal fun findReadyAgent(): AdAgent? {
        val agent = waterfall.getReadyAgent()
        val bid = bidManager?.getReadyUnit() ?: return agent
        return if (agent == null || bid.price > agent.revenue) bid.agent else agent
    }

    /**
     * Shows the best ready ad; a rewarded ad may be replaced by an interstitial, and without
     * either the last page ad is shown.
     */
    open fun show(activity: Activity?, callback: AdCallback?, checkInterval: Boolean) {
        val content = FullscreenAd(this, callback)
        if (checkInterval && !FullscreenAd.canShow(adType)) {
            CasManager.analyticsTracker.logShowSkipped(adType.name, TimeUtils.getErrorMessage(9))
            content.reportShowFailed(9)
            return
        }
        if (FullscreenAd.isBlocked()) {
            content.reportShowFailed(10)
            return
        }
        val agent = findReadyAgent()
        if (agent == null && adType == AdType.Rewarded && CAS.provider.isAllowInterForRewarded) {
            val interstitial = manager?.getController(AdType.Interstitial, null)
            if (interstitial?.findReadyAgent() != null) {
                interstitial.show(activity, callback, false)
                return
            }
        }
        val shown = agent ?: manager?.lastPageContent?.let { LastPageAgent(it, waterfall) }
        if (shown == null) {
            CasManager.analyticsTracker.logShowSkipped(adType.name, TimeUtils.getErrorMessage(1))
            content.reportShowFailed(1)
            return
        }
        content.show(shown)
    }

    fun load() {
        if (!isEnabled) {
            notifyLoadResult(TimeUtils.getErrorMessage(5))
            return
        }
        loading = true
        waterfall.startRequest(this)
        bidManager?.startRequest(this)
    }

    fun startLoading() = load()

    /**
     * Drops every agent and starts over with fresh units.
     */
    fun reset() {
        loading = false
        winPending = false
        bestPrice = 0.0
        waterfall.reset()
        bidManager?.reset()
        waterfall = buildWaterfall()
    }

    fun prepareNextLoad() = reset()

    fun loadNext() {
        if (isAutoLoad && isEnabled) load()
    }

    fun refreshAfterClose() = reset()

    /**
     * A shown bid is spent: its unit bids again on the next load.
     */
    fun onAgentClosed(agent: AdAgent, source: Int) {
        if (source == 1) bidManager?.findUnitByAgent(agent)?.let {
            it.agent = null
            it.clearBid()
        }
    }

    /**
     * Source 1 is the bid manager, 2 the waterfall.
     */
    fun setUnitState(unit: BaseAgent, source: Int) {
        if (CasManager.isNativeDebug) {
            Log.v("CAS", "$name ${if (source == 1) "Bidding" else "Waterfall"} [${unit.name}] state ${unit.state}")
        }
    }

    fun updatePrice(price: Double) {
        if (price > bestPrice) bestPrice = price
    }

    /**
     * The waterfall found an ad or the auction ended. The decision waits until both are done:
     * a bid above the waterfall's ad wins, and its content loads after the win notice; else the
     * waterfall's ad is kept and the bidders get a loss notice.
     */
    fun onRequestFinished() {
        val bids = bidManager
        if (!loading || winPending || !waterfall.isFinished || bids != null && !bids.canStartRequest()) return
        val agent = waterfall.getReadyAgent()
        val winner = bids?.getHighestBidUnit()
        val wfPrice = agent?.revenue ?: 0.0
        if (bids != null && winner != null && winner.price > wfPrice) {
            winPending = true
            bids.sendWinNotice(winner, waterfall.findLowerPrice(winner.price))
        } else if (agent != null) {
            // Told first: a bidder's reset on its loss notice finishes the request again
            notifyLoadResult(null)
            if (bids != null && winner != null) bids.reportLoss(wfPrice, agent.name)
        } else if (findReadyAgent() != null) {
            notifyLoadResult(null)
        } else {
            notifyNoAds()
        }
    }

    fun onRequestLoaded() {
        winPending = false
        if (loading) notifyLoadResult(null)
    }

    /**
     * The waterfall ran out of units or the winner's content failed: the rest decide.
     */
    fun onRequestFailed() {
        winPending = false
        onRequestFinished()
    }

    /**
     * Called on the worker when a load cycle ends; [error] is null when an ad is ready.
     */
    protected open fun onLoadResult(error: String?) {
    }

    fun notifyNoAds() {
        if (!loading) return
        CasManager.analyticsTracker.logLoadError(name + ": " + TimeUtils.getErrorMessage(3))
        notifyLoadResult(TimeUtils.getErrorMessage(3))
    }

    /**
     * Tells the load callbacks once per load cycle; [error] is null when an ad is ready.
     */
    private fun notifyLoadResult(error: String?) {
        loading = false
        onLoadResult(error)
        val callbacks = manager?.loadCallbacks ?: return
        Dispatcher.runOnMainThread {
            callbacks.forEach {
                if (error == null) it.onAdLoaded(adType) else it.onAdFailedToLoad(adType, error)
            }
        }
    }
}
