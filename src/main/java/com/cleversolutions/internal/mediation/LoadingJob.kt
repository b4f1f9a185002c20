package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.basement.CancellableTask
import com.cleversolutions.basement.Dispatcher

/**
 * Loads one agent's content and blocks the agent when it has not answered in time.
 */
internal open class LoadingJob {

    private var task: CancellableTask? = null
    protected var agent: AdAgent? = null

    val isActive: Boolean
        get() = task?.isActive == true

    /**
     * The timer starts before the request, because an agent may answer within markRequested.
     * On expiry the job stays active while the agent is blocked, so its listener sees it.
     */
    fun load(agent: AdAgent) {
        cancel()
        this.agent = agent
        task = Dispatcher.postDelayed(LOAD_TIMEOUT) {
            if (this.agent === agent && agent.state == 2) agent.markBlocked()
        }
        agent.markRequested()
    }

    fun cancel() {
        task?.cancel()
        task = null
        agent = null
    }

    companion object {
        const val LOAD_TIMEOUT = 30_000L
    }
}

/**
 * The waterfall's load job.
 */
internal class Timeout : LoadingJob() {

    fun start(agent: AdAgent) = load(agent)

    fun isActiveFor(agent: AdAgent) = isActive && this.agent === agent
}
