/*
 * Coordinates a set of bidding units for one ad type on behalf of a MediationController. It starts
 * a BidRequestTask that collects bids, picks the best unit, sends win and loss notices, and loads
 * the winning unit's ad content through a shared LoadingJob. Bid results come in through
 * onBidSuccess and onUnitBidExpired and go to the current task, which calls onTaskFinished when it
 * is done. Load results return through onAgentLoaded and onAgentFailedToLoad. Only one task is
 * held at a time, and reset tears down that task and every unit's agent.
 */
package com.cleversolutions.internal.bidding

import android.content.Context
import android.util.Log
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidMediation
import com.cleversolutions.ads.bidding.BidNotice
import com.cleversolutions.ads.bidding.BiddingCallback
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.mediation.BaseAgent
import com.cleversolutions.basement.Dispatcher
import com.cleversolutions.internal.mediation.LoadingJob
import com.cleversolutions.internal.mediation.MediationController
import com.cleversolutions.internal.mediation.MediationHost
import com.cleversolutions.internal.mediation.MediationListener
import com.cleversolutions.internal.services.CasManager
import org.json.JSONObject

class BidManager(
    private val type: AdType,
    val units: Array<BidMediation>,
    val controller: MediationController
) : MediationHost, MediationListener {

    /**
     * Shared by loadUnitContent and the load callbacks; while it is active, canStartRequest
     * refuses a new round.
     */
    private val loadJob = LoadingJob()
    /**
     * The bid round in progress, or null when idle; only onTaskFinished for the matching task or
     * reset clears it.
     */
    private var currentTask: BidRequestTask? = null

    override val context: Context?
        get() = controller.context
    override val adType: AdType
        get() = type
    override val adSize: AdSize?
        get() = controller.adSize

    val tag: String
        get() = "${controller.name} Bidding"

    /**
     * Keeps the highest-priced unit whose bid and agent are both ready; on equal prices the later
     * unit wins because of <=. Without a connection the agent must also allow loading. Example:
     * ready units at 1.0 and 2.0 give the 2.0 unit, but if that agent is not ready the result
     * stays 1.0.
     */
    fun getReadyUnit(): BidMediation? {
        var result: BidMediation? = null
        val withConnection = CasManager.networkState.isConnected()
        for (item in units) {
            if (!item.isReady()) continue

            if (result == null || result.price <= item.price) {
                val agent = item.agent
                if (agent != null && agent.isReady()) {
                    if (withConnection || agent.isAllowedToLoad) {
                        result = item
                    } else {
                        agent.logInfo("Ready but show are not allowed without network connection")
                    }
                }
            }
        }
        return result
    }

    /**
     * Uses the same price selection as getReadyUnit but ignores agents and connectivity, so it
     * reflects the best bid held rather than showable content.
     */
    fun getHighestBidUnit(): BidMediation? {
        var result: BidMediation? = null
        for (item in units) {
            if (item.isReady() && (result == null || result.price <= item.price)) {
                result = item
            }
        }
        return result
    }

    /**
     * Either creates a new task or pushes the best held price to the target. In both cases any
     * existing task is posted again, and its run returns early if a bid is already outstanding.
     */
    @WorkerThread
    fun startRequest(target: MediationController) {
        if (canStartRequest()) {
            if (CasManager.isNativeDebug) Log.println(Log.VERBOSE, "CAS", "$tag Begin request")
            // The task needs a non-null Context, so the service context is used when the target
            // has none.
            val context = target.context ?: CasManager.service.context
            currentTask = BidRequestTask(this, context)
        } else {
            val winner = getHighestBidUnit()
            if (winner != null) {
                target.updatePrice(winner.price)
            }
        }
        currentTask?.let { Dispatcher.post(it) }
    }

    fun canStartRequest(): Boolean {
        return currentTask == null && !loadJob.isActive
    }

    override fun log(message: String, unit: BaseAgent, isVerbose: Boolean) {
        if (CasManager.isNativeDebug) {
            val priority = if (isVerbose) Log.VERBOSE else Log.DEBUG
            Log.println(priority, "CAS", "$tag [${unit.name}] $message")
        }
    }

    override fun onUnitStateChanged(unit: BaseAgent) {
        controller.setUnitState(unit, 1)
    }

    override fun logWarning(message: String, unit: BaseAgent) {
        Log.println(Log.WARN, "CAS", "$tag [${unit.name}] $message")
    }

    /**
     * Cancels the job and detaches the listener so no further callbacks arrive. It then tells
     * every other ready unit it lost at the winner's price, and only after that notifies the
     * controller.
     */
    @WorkerThread
    override fun onAgentLoaded(agent: AdAgent) {
        if (CasManager.isNativeDebug) {
            Log.println(Log.DEBUG, "CAS", "$tag [${agent.name}] Winner content loaded")
        }
        loadJob.cancel()
        agent.setLoadListener(null)
        val winner = findUnitByAgent(agent)
        winner?.run {
            sendLossNotice(winner, BidNotice(102, price, name))
        }
        controller.onRequestLoaded()
    }

    @WorkerThread
    override fun onAgentFailedToLoad(agent: AdAgent) {
        if (CasManager.isNativeDebug) {
            Log.println(
                Log.DEBUG, "CAS",
                "$tag [${agent.name}] Winner content failed to load: ${agent.message}"
            )
        }
        loadJob.cancel()
        agent.setLoadListener(null)
        val winner = findUnitByAgent(agent)
        if (winner != null) {
            // In this agent state the winner stays the agent's listener and is blocked. Any other
            // failure gives the winner an error with a delay.
            if (agent.state == 4) {
                agent.setLoadListener(winner)
                winner.markBlocked()
            } else {
                winner.setErrorByCode(
                    agent.message,
                    agent.errorCode,
                    360000L
                )
            }
        }
        controller.onRequestFailed()
    }

    /**
     * Matches by equality on each unit's agent. A null result means the callbacks record no notice
     * or error and only inform the controller.
     */
    fun findUnitByAgent(agent: AdAgent): BidMediation? {
        for (item in units) {
            if (item.agent == agent) {
                return item
            }
        }
        return null
    }

    @WorkerThread
    fun onUnitBidExpired(unit: BidMediation) {
        onUnitStateChanged(unit)
        currentTask?.onLateResponse(unit)
    }

    @WorkerThread
    fun reportLoss(price: Double, network: String) {
        sendLossNotice(null, BidNotice(103, price, network))
    }

    @WorkerThread
    private fun sendLossNotice(
        winner: BidMediation?,
        notice: BidNotice
    ) {
        val sb = StringBuilder("Send Loss notice, clearing price ")
        sb.append(CasManager.decimalFormat.format(notice.price))
        sb.append(":")
        // Each unit has its own try, so one failing notice does not stop the rest; the winner and
        // units without a bid are skipped.
        for (item in units) {
            try {
                if (item == winner || !item.isReady()) continue
                sb.append(" ")
                sb.append(item.name)
                item.onBidNotice(notice)
            } catch (e: Throwable) {
                logWarning("Send Loss notice failed: $e", item)
            }
        }
        if (CasManager.isNativeDebug) {
            Log.println(Log.VERBOSE, "CAS", "$tag $sb")
        }
    }

    /**
     * The clearing price starts at the given price and is raised to the highest other unit price
     * still strictly below the winner's. Example: price 0, winner 5.0, others 3.0 and 6.0 gives
     * 3.0.
     */
    @WorkerThread
    fun sendWinNotice(winner: BidMediation, price: Double) {
        var clearingPrice = price
        for (unit in units) {
            if (unit == winner) continue
            if (clearingPrice < unit.price && unit.price < winner.price) {
                clearingPrice = unit.price
            }
        }
        // With no lower bid, the clearing price falls back to 80% of the winner's price; a winner
        // at 2.5 clears at 2.0.
        if (clearingPrice < 0.0001) {
            clearingPrice = winner.price * 0.8
        }
        if (CasManager.isNativeDebug) {
            Log.println(
                Log.VERBOSE, "CAS",
                "$tag [${winner.name}] Send Win notice, clearing price: ${CasManager.decimalFormat.format(clearingPrice)}"
            )
        }
        // Content loading goes on whether the win notice succeeds or fails.
        winner.requestWinUrl(clearingPrice, object : BiddingCallback {
            override fun onBidReceived(response: JSONObject) {
                if (CasManager.isNativeDebug) {
                    Log.println(Log.VERBOSE, "CAS", "$tag [${winner.name}] Response Win notice")
                }
                loadUnitContent(this@BidManager, winner)
            }

            override fun onBidFailed(error: BidError) {
                logWarning("Failed Win notice: ${error.getMessage()} Code: ${error.getCode()}", winner)
                error.getResponse()
                loadUnitContent(this@BidManager, winner)
            }
        })
    }

    /**
     * With a current task, the task decides whether the bid is still wanted. With no task, the
     * price goes straight to the controller and the request counts as finished.
     */
    @WorkerThread
    fun onBidSuccess(unit: BidMediation) {
        controller.setUnitState(unit, 1)
        if (CasManager.isNativeDebug) unit.run {
            val elapsedMessage = "[$elapsedSinceRetry millis]"
            val log = if (name != networkName) "Bid success: ${
                CasManager.decimalFormat.format(price)
            } $elapsedMessage from $networkName"
            else "Bid success: ${CasManager.decimalFormat.format(price)} $elapsedMessage"
            Log.println(Log.DEBUG, "CAS", "${this@BidManager.tag} [$name] $log")
        }
        unit.getBid()?.getJson()
        val task = currentTask
        if (task != null) {
            task.handleResponse(unit)
        } else {
            controller.updatePrice(unit.price)
            controller.onRequestFinished()
        }
    }

    @WorkerThread
    fun onTaskFinished(task: BidRequestTask) {
        // A task that was replaced may still call back; only the current one ends the request.
        if (task == currentTask) {
            currentTask = null
            controller.onRequestFinished()
        } else {
            if (CasManager.isNativeDebug) Log.println(Log.VERBOSE, "CAS", "$tag Request Task mismatch")
        }
    }

    /**
     * Detaching makes the task's next run return at once. Listeners are cleared and agents dropped
     * so each unit starts over without one.
     */
    @WorkerThread
    fun reset() {
        loadJob.cancel()
        currentTask?.detach()
        currentTask = null
        for (unit in units) {
            val agent = unit.agent
            if (agent != null) {
                agent.disposeSafely()
                agent.setLoadListener(null)
                agent.setContentListener(null)
                unit.agent = null
            }
            unit.reset()
        }
    }

    companion object {
        /**
         * Reuses the unit's agent or creates one, then waits, reports loaded at once, or starts a
         * load. Any exception, including one from createAgent, gives the unit a delayed error and
         * fails the request.
         */
        private fun loadUnitContent(manager: BidManager, unit: BidMediation) {
            try {
                val agent = unit.agent ?: unit.createAgent()
                unit.initAgent(agent, manager)
                agent.setLoadListener(manager)
                // In this state the agent is left alone and the listener set just above receives
                // its result.
                if (agent.state == 2) {
                    if (CasManager.isNativeDebug) Log.println(
                        Log.VERBOSE, "CAS",
                        "${manager.tag} [${unit.name}] Wait of Ad content loaded"
                    )
                } else if (agent.isReady()) {
                    if (CasManager.isNativeDebug) Log.println(
                        Log.VERBOSE, "CAS",
                        "${manager.tag} [${unit.name}] Ready to present Ad content"
                    )
                    // Content that is already ready skips the load job and completes
                    // synchronously.
                    manager.onAgentLoaded(agent)
                } else {
                    if (CasManager.isNativeDebug) Log.println(
                        Log.VERBOSE, "CAS",
                        "${manager.tag} [${unit.name}] Begin load Ad content"
                    )
                    manager.loadJob.load(agent)
                }
            } catch (e: Throwable) {
                manager.logWarning("Load content failed: $e", unit)
                manager.loadJob.cancel()
                unit.setErrorByCode(e.toString(), 0, 360000L)
                manager.controller.setUnitState(unit, 1)
                manager.controller.onRequestFailed()
            }
        }
    }

}
