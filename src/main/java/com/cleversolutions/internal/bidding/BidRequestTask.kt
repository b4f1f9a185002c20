/*
 * Runs one bidding round as a walk over the manager's units that can be resumed. Each run goes
 * through the units in order, passes over those needing no work, and stops at the first unit
 * waiting on a bid or on network initialization. Bid responses, late responses and initialization
 * callbacks post the task again, so the walk restarts from the first unit. Once a walk gets
 * through every unit, the manager is told the task finished. After detach the owner is null and
 * runs do nothing.
 */
package com.cleversolutions.internal.bidding

import android.content.Context
import android.util.Log
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.bidding.BidMediation
import com.cleversolutions.ads.mediation.MediationLoadCallback
import com.cleversolutions.ads.mediation.NetworkAgent
import com.cleversolutions.basement.Dispatcher
import com.cleversolutions.internal.services.MediationManager
import com.cleversolutions.internal.services.CasManager
import com.cleversolutions.internal.InitStates

class BidRequestTask(
    private var owner: BidManager?,
    context: Context
) : Runnable, MediationLoadCallback {

    /**
     * Holds the bid started by run; while it is active, run does not start another.
     */
    private val requestLimiter = RequestJob(context)
    /**
     * Collects debug lines over a walk; flushLog prints and clears them.
     */
    private val requestLog = StringBuilder()

    /**
     * The task is reposted before the check, so the walk resumes whether or not this was the
     * awaited response.
     */
    @WorkerThread
    fun onLateResponse(unit: BidMediation) {
        Dispatcher.post(this)
        if (requestLimiter.accept(unit)) {
            requestLimiter.cancel()
        } else {
            owner?.apply {
                if (CasManager.isNativeDebug) {
                    Log.println(Log.VERBOSE, "CAS", "$tag [${unit.name}] Bid response is not actual")
                }
            }
        }
    }

    /**
     * Reports the price to the controller even for a response that is not wanted; returns true
     * only when the limiter accepts the unit.
     */
    @WorkerThread
    fun handleResponse(unit: BidMediation): Boolean {
        val unitPrice = unit.price
        owner?.controller?.updatePrice(unitPrice)
        Dispatcher.post(this)
        if (requestLimiter.accept(unit)) {
            requestLimiter.cancel()
            return true
        }
        owner?.apply {
            if (CasManager.isNativeDebug) {
                Log.println(Log.VERBOSE, "CAS", "$tag [${unit.name}] Bid response is not actual")
            }
        }
        return false
    }

    @WorkerThread
    override fun run() {
        val manager = owner ?: return

        // When runOrQueue returns true, this pass stops and the task runs later.
        if (CasManager.runOrQueue(this)) {
            if (CasManager.isNativeDebug) Log.println(Log.VERBOSE, "CAS", "${manager.tag} Flow was postponed.")
            return
        }
        // Keeps a reposted task from starting a second bid while one is still outstanding.
        if (requestLimiter.isActive) {
            if (CasManager.isNativeDebug) Log.println(Log.VERBOSE, "CAS", "${manager.tag} Flow is already running")
            return
        }
        if (CasManager.isNativeDebug) requestLog.append("Flow state").append('\n')

        for (unit in manager.units) {
            // A unit in this state blocks the whole walk, so later units wait even if they could
            // bid.
            if (unit.state == 2) {
                logUnitStatus(unit, "[PAUSED] Wait of bid response")
                flushLog(manager)
                return // Awaiting a response from the Bid request
            }
            if (!unit.isAvailable) {
                logUnitStatus(unit, "Delay has not yet passed")
                continue
            }
            // Units that already hold a bid only refresh the controller's price.
            if (unit.isReady()) {
                logUnitStatus(unit, "Bid already received")
                val unitPrice = unit.price
                owner?.controller?.updatePrice(unitPrice)
                continue
            }

            // This continue sits outside the try, so onUnitStateChanged is not called for units
            // without a mediation.
            val mediation = MediationManager.getMediation(unit.name) ?: continue

            // The finally block also runs on the early returns inside this try, so the unit's state
            // is reported even after a bid or initialization is started.
            try {
                if (mediation.isInitialized) {
                    logUnitStatus(unit, "[PAUSED] Begin call bid")
                    flushLog(manager)
                    unit.manager = owner
                    // The price limit is read from the controller at the moment the bid starts.
                    requestLimiter.startBid(unit, manager.controller.priceLimit)
                    return // Stop the flow until response
                }
                // The network is still starting, so this task registers as the init callback, and
                // onNetworkInitFinished reposts it.
                if (mediation.state == 2
                    || mediation.state == 1
                ) {
                    logUnitStatus(unit, "[PAUSED] Wait of initialize network")
                    flushLog(manager)
                    unit.message = "Initialize"
                    unit.state = 1
                    // Wait for initialization completion
                    mediation.initialize(this)
                    return
                }

                // Any other network state leaves an error message on the unit and the walk moves
                // on.
                logUnitStatus(unit, "Initialization error: ${mediation.errorMessage}")
                unit.message = mediation.errorMessage ?: InitStates.describe(mediation.state)
            } catch (ex: Throwable) {
                val error = ex.toString()
                manager.logWarning(error, unit)
                // A thrown exception is logged and stored on the unit with a delay, then the walk
                // continues.
                unit.setErrorWithDelay(error, 360000L)
            } finally {
                manager.onUnitStateChanged(unit)
            }
        }

        // Reached only when no unit paused the walk.
        flushLog(manager)
        manager.onTaskFinished(this)
    }

    private fun logUnitStatus(unit: BidMediation, status: String) {
        if (CasManager.isNativeDebug) requestLog.append(" - ")
            .append(unit.name).append("\t: ").append(status).append('\n')
    }

    private fun flushLog(manager: BidManager) {
        if (CasManager.isNativeDebug) {
            Log.println(Log.VERBOSE, "CAS", "${manager.tag} $requestLog")
            requestLog.clear()
        }
    }

    /**
     * Called from reset; later runs return at once, and callbacks only repost a task that does
     * nothing.
     */
    fun detach() {
        owner = null
    }

    @WorkerThread
    override fun onNetworkInitFinished(network: NetworkAgent) {
        Dispatcher.post(this)
    }

}
