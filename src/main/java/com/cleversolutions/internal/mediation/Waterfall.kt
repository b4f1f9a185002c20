/*
 * Runs a mediation waterfall over units, moving currentIndex through the array one pass at a time.
 * startRequest rewinds a finished pass to index 0 and posts run to Dispatcher. run skips units
 * below minLevel, stops at the floor price, creates agents for units in state 1, and returns once
 * an agent is occupied or is loading. The load callbacks, the timeout and network init then resume
 * the pass. When a pass ends, proceed lowers minLevel and starts again, or reports failure once
 * minLevel is 0; the agents map allows only one loading agent per network name.
 */
package com.cleversolutions.internal.mediation

import android.content.Context
import android.content.ActivityNotFoundException
import android.util.Log
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.mediation.BaseAgent
import com.cleversolutions.ads.mediation.MediationLoadCallback
import com.cleversolutions.ads.mediation.NetworkAgent
import com.cleversolutions.ads.mediation.StringBuilderFactory
import com.cleversolutions.ads.mediation.LogPrinter
import com.cleversolutions.basement.Dispatcher
import com.cleversolutions.internal.InitStates
import com.cleversolutions.internal.services.MediationManager
import com.cleversolutions.internal.services.CasManager

internal class Waterfall(
    override val adType: AdType,
    val units: Array<BaseAgent>,
    private var minLevel: Int,
    private val controller: MediationController
) : Runnable, MediationLoadCallback, MediationHost, MediationListener {

    override val adSize: AdSize?
        get() = controller.adSize

    override val context: Context
        get() = controller.context

    val isFinished get() = currentIndex >= units.size
    /**
     * Maps a network name to the agent currently loading for it. occupy adds entries and
     * removeAgent clears them.
     */
    private val agents = HashMap<String, AdAgent>()
    /**
     * Starts at units.size, so the waterfall counts as finished until the first startRequest
     * rewinds it.
     */
    private var currentIndex = units.size
    private val timeout = Timeout()

    private val tag: String
        get() = "${controller.name} Waterfall"

    @WorkerThread
    private fun removeAgent(agent: AdAgent) {
        if (agents.isNotEmpty()) {
            val name = agent.networkInfo.name
            val held = agents[name]
            // Removes only the same instance, so a late callback from a replaced agent keeps the
            // newer entry.
            if (held == agent) {
                agents.remove(name)
            }
        }
    }

    @WorkerThread
    private fun proceed(host: MediationController) {
        if (CasManager.isNativeDebug && units.isNotEmpty()) {
            // One mark per unit describing its state
            val logBuilder = StringBuilder()
            logBuilder.append("${controller.name} Waterfall:")
            for (unit in units) {
                val mark = when (unit.state) {
                    0 -> if (unit.isReady()) '+' else '*'
                    1, 6 -> '_'
                    2 -> '~'
                    3 -> '-'
                    4 -> 'T'
                    7, 8 -> '>'
                    else -> '?'
                }
                logBuilder.append(mark)
            }
            Log.v("CAS", logBuilder.toString())
        }
        // Each rerun lowers the bar by one level. With minLevel 2, passes admit priorities of at
        // least 2, then 1, then 0, and after that onRequestFailed is called.
        if (minLevel > 0) {
            // Repeat waterfall with lower priority
            minLevel--
            if (getReadyAgent() != null) host.onRequestFinished()
            // Start audition from begin
            startRequest(host)
        } else {
            host.onRequestFailed()
        }
    }

    /**
     * Returns false only while the network is still initializing, which tells run to stop and wait
     * for onNetworkInitFinished. True means the slot can be read again, possibly now holding a new
     * agent. The finally block reports whatever sits at index afterwards.
     */
    @WorkerThread
    private fun initUnit(index: Int): Boolean {
        val unit = units[index]
        try {
            val network = MediationManager.getMediation(unit.networkInfo.name)
            if (network == null) {
                unit.message = "Adapter not found"
                unit.state = 5
                return true
            }

            if (!network.isInitialized) {
                if (network.state == 2 || network.state == 1) {
                    unit.message = "Initializing"
                    network.initialize(this)
                    return false
                }
                // For any other init state the unit keeps its slot with a message, and run moves
                // past it.
                unit.message = network.errorMessage ?: InitStates.describe(network.state)
                return true
            }

            // A value of 1, 2 or 4 selects the banner, interstitial or rewarded factory. Any other
            // value, or a null adSize for banners, throws and lands in the state 6 branch below.
            val agentNet = when (adType.value) {
                1 -> network.initBanner(unit.networkInfo, controller.adSize!!)
                2 -> network.initInterstitial(unit.networkInfo)
                4 -> network.initRewarded(unit.networkInfo)
                else -> throw NotImplementedError()
            }

            agentNet.setLoadListener(this)
            agentNet.logMessage("Agent created", true)
            agentNet.setup(this, unit.revenue, unit.networkInfo)
            // The new agent takes the placeholder's revenue and replaces it in units.
            units[index] = agentNet
            return true
        } catch (ex: ActivityNotFoundException) {
            log("Init Agent delayed: $ex", unit)
            unit.message = "Wait of Activity"
            // State 1 makes a later pass try to create this agent again.
            unit.state = 1
            return true
        } catch (ex: Throwable) {
            log("Create failed: ${ex.localizedMessage}", unit)
            unit.message = ex.localizedMessage ?: ""
            unit.state = 6
            return true
        } finally {
            onUnitStateChanged(units[index])
        }
    }

    /**
     * Returns the first revenue below price in array order, not the highest. AdAgents in state 3
     * are skipped, and other units count only when positive. For example, revenues 5.0, 3.0, 1.0
     * with price 4.0 give 3.0, and 0.0 is returned when nothing qualifies.
     */
    fun findLowerPrice(price: Double): Double {
        for (agent in units) {
            if (agent is AdAgent) {
                if (agent.state == 3) continue
                if (agent.revenue < price) return agent.revenue
            } else {
                val value = agent.revenue
                if (value > 0.0 && value < price) return value
            }
        }
        return 0.0
    }

    override fun log(message: String, unit: BaseAgent, isVerbose: Boolean) {
        if (CasManager.isNativeDebug) {
            Log.println(if (isVerbose) Log.VERBOSE else Log.DEBUG, "CAS", "$tag [${unit.unitId}] $message")
        }
    }

    /**
     * Every change is forwarded to the controller with 2; state 8 also triggers notifyNoAds.
     */
    override fun onUnitStateChanged(unit: BaseAgent) {
        controller.setUnitState(unit, 2)
        if (unit.state == 8) {
            controller.notifyNoAds()
        }
    }

    override fun onAgentFailedToLoad(agent: AdAgent) {
        removeAgent(agent)
        // Only the agent under timeout moves the pass on; run resumes at currentIndex.
        if (timeout.isActiveFor(agent)) {
            timeout.cancel()
            run()
        }
    }

    override fun logWarning(message: String, unit: BaseAgent) {
        Log.w("CAS", "$tag [${unit.unitId}] $message")
    }

    fun retryAgent(agent: AdAgent) {
        // Only agents still in units are re-created through initUnit; a detached agent just logs a
        // warning.
        val index = units.indexOf(agent)
        if (index < 0) {
            logWarning("Try Free detached agent from waterfall", agent)
            return
        }
        initUnit(index)
    }

    fun startRequest(host: MediationController) {
        // A finished pass restarts from 0. Otherwise a pass is running, and the revenue of the
        // current ready agent is pushed as the price. run is posted in both cases.
        if (currentIndex >= units.size) {
            currentIndex = 0
            if (CasManager.isNativeDebug) {
                LogPrinter.print(
                    tag, ' ',
                    StringBuilderFactory.newBuilder("Begin request with priority ").append(minLevel).toString(),
                    Log.VERBOSE, "CAS"
                )
            }
        } else {
            val source = getReadyAgent()
            if (source != null) host.updatePrice(source.revenue)
        }
        Dispatcher.post(this)
    }

    override fun onAgentLoaded(agent: AdAgent) {
        removeAgent(agent)
        if (timeout.isActiveFor(agent)) {
            timeout.cancel()
        }
        controller.updatePrice(agent.revenue)
        // During a pass, the rest is skipped and proceed decides whether to rerun. Outside a pass,
        // the controller is only told the request finished.
        if (currentIndex < units.size) {
            skipRemaining()
            proceed(controller)
        } else {
            controller.onRequestFinished()
        }
    }

    @WorkerThread
    fun reset() {
        timeout.cancel()
        // Disposes and detaches every created agent but leaves them in units, then marks the pass
        // finished.
        for (agent in units) {
            if (agent is AdAgent) {
                agent.disposeSafely()
                agent.setLoadListener(null)
                agent.manager = null
            }
        }
        skipRemaining()
    }

    /**
     * Returns the first ready agent in array order. When offline, an agent qualifies only if it is
     * allowed to load.
     */
    fun getReadyAgent(): AdAgent? {
        val isOnline = CasManager.networkState.isConnected()
        for (unit in units) {
            if (unit !is AdAgent || !unit.isReady()) continue
            if (isOnline || unit.isAllowedToLoad) return unit
            unit.logInfo("Ready but show are not allowed without network connection")
        }
        return null
    }

    /**
     * True means the agent was taken for this pass: either it was already ready and is reset, or
     * it starts loading with its network slot and the timeout held. False means it is visible or
     * another agent of its network is loading. On an exception the error is set with 360000 as the
     * last argument.
     */
    @WorkerThread
    private fun occupy(agent: AdAgent): Boolean {
        try {
            if (agent.contentListener != null) {
                agent.message = "Agent still visible"
                return false
            } else if (agent.isReady()) {
                agent.reset()
            } else {
                val name = agent.networkInfo.name
                val held = agents[name]
                if (held != null && held != agent) {
                    agent.message = "Another is already processed"
                    return false
                }
                agent.logMessage("Begin request", true)
                agents[name] = agent
                timeout.start(agent)
            }
            return true
        } catch (ex: Throwable) {
            agent.setErrorByCode(ex.toString(), 0, 6 * 60_000L)
            return false
        } finally {
            onUnitStateChanged(agent)
        }
    }

    @WorkerThread
    override fun run() {
        // When runOrQueue returns true, the pass is postponed and currentIndex stays untouched.
        if (CasManager.runOrQueue(this)) {
            if (CasManager.isNativeDebug) {
                LogPrinter.print(tag, ' ', "Request was postponed", Log.VERBOSE, "CAS")
            }
            return
        }
        while (currentIndex < units.size) {
            val curAgent = units[currentIndex]
            if (curAgent.networkInfo.priority >= minLevel) {
                val floor = controller.floorPrice
                // The comparisons are negated, so a floor that is not positive admits every unit.
                // With a floor of 2.0, a unit priced 1.5 ends the whole pass, and later units are
                // never examined.
                if (!(floor > 0.0) || !(curAgent.revenue < floor)) {
                    if (curAgent.state == 1) {
                        // A false return leaves currentIndex on this unit until network init
                        // finishes.
                        if (!initUnit(currentIndex)) {
                            return
                        }
                    }
                    // The slot may still hold a placeholder that is not an AdAgent, which is
                    // skipped.
                    val agent = units[currentIndex] as? AdAgent
                    if (agent != null) {
                        // Leaves currentIndex on the loading agent; onNetworkInitFinished re-enters run.
                        if (agent.state == 2) {
                            return
                        }
                        // A successful occupy leaves currentIndex on this agent, so the loaded,
                        // failed or timeout path resumes from here.
                        if (agent.isAvailable && occupy(agent)) {
                            return
                        }
                    }
                } else {
                    log("Skipped with floor $floor", curAgent, isVerbose = false)
                    skipRemaining()
                    break
                }
            }
            currentIndex++
        }
        // End of loop without Ad
        proceed(controller)
    }

    private fun skipRemaining() {
        // Setting the index to units.size ends the pass and makes isFinished true.
        currentIndex = units.size
    }

    override fun onNetworkInitFinished(network: NetworkAgent) {
        // The pass restarts at currentIndex, so the unit that was waiting on init is examined
        // again.
        run()
    }
}
