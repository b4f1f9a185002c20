package com.cleversolutions.ads.mediation

import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdInfo2
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.TimeUtils
import com.cleversolutions.internal.ValueHolder
import com.cleversolutions.internal.mediation.MediationHost
import com.cleversolutions.internal.mediation.MediationInfo
import com.cleversolutions.internal.services.CasManager
import com.cleversolutions.internal.services.MediationManager
import kotlin.math.min

/**
 * The base class for all ad mediation ad agents.
 * @property message The error message, if state is error
 * @property state The State value of the agent. 0 - Initialized, 2 - Requested, 3 - Error, 4 - Blocked
 * @property networkInfo The object containing network name and ad Unit ID
 * @property priority The priority value of the agent
 * @property adType The ad type of the owning mediation manager
 * @property revenue The impression revenue value divided by one million
 */
abstract class BaseAgent(networkInfo: MediationAdInfo) : AdInfo2 {

    /**
     * Holding the manager in a ValueHolder lets the manager property delegate to it.
     */
    private val managerHolder = ValueHolder<MediationHost?>(null)
    /**
     * The mediation manager that owned this agent.
     */
    var manager by managerHolder

    /**
     * The impression revenue value divided by one million.
     */
    override val revenue: Double
        get() = CasManager.instance.impressionRevenue / 1000000.0

    /**
     * The object containing network name and ad Unit ID
     */
    var networkInfo: MediationAdInfo = networkInfo
    /**
     * The current state of the agent at the moment.
     */
    var state: Int = 0
    /**
     * The error message of the agent if the state is error or error explanation.
     */
    var message: String = ""

    final override var priority: Int = 0

    override val unitId: String
        get() = networkInfo.unitId

    override val adType: AdType
        get() = manager?.adType ?: AdType.None

    override val description: String?
        get() = null

    override val name: String
        get() = networkInfo.name

    override val version: String
        get() {
            return try {
                // A missing mediation or any error from the lookup or verification gives an empty
                // string.
                MediationManager.getMediation(name)?.getVersionAndVerify() ?: ""
            } catch (e: Throwable) {
                ""
            }
        }

    final override val impressionDepth: Int
        get() = CasManager.instance.impressionDepth

    /**
     * Not blocked (state below 4) and past the retry time; a retryAt of 0 always passes.
     */
    open val isAvailable: Boolean
        get() = state < 4 && retryAt < System.currentTimeMillis()

    constructor(net: String) : this(MediationInfo(net))

    private var retryAt: Long = 0
    private var retryDelay = TimeUtils.getInitialDelay(CAS.provider)

    /**
     * True when the agent holds content that can be shown.
     */
    abstract fun isReady(): Boolean

    /**
     * The SDK version of the network, when the adapter knows it.
     */
    open val nativeSdkVersion: String?
        get() = null

    override fun getAdId(): String? = unitId

    /** Bidding units are precise (1), waterfall units estimated (0). */
    override fun getPriceAccuracy(): Int = priority

    override fun getCreativeId(): String? = null

    override fun getPlacementId(): String = networkInfo.name

    override fun getSourceName(): String = name

    override fun getCpm(): Double = revenue

    override fun isValid(): Boolean = state == 0

    override fun getRank(): Int = networkInfo.priority

    /**
     * The callback called to reset a previous agent state.
     * (clears the message and sets the state to initialized)
     */
    @WorkerThread
    open fun reset() {
        message = ""
        state = 0
    }

    @WorkerThread
    open fun markBlocked() {
        state = 4
    }

    @WorkerThread
    open fun setErrorWithDelay(msg: String, delayMls: Long) {
        // A zero delay clears the error state at once but keeps the old message.
        if (delayMls == 0L) {
            state = 0
            retryAt = 0L // Clear
            return
        }
        message = msg
        state = 3
        // A negative delay uses the growing retry delay
        retryAt = if (delayMls < 0L) {
            retryAt = System.currentTimeMillis() + retryDelay
            // Uses the delay before growing it, then adds a fifth, capped at 5 minutes; e.g. 10000
            // becomes 12000, then 14400. reset() never shrinks it.
            retryDelay = min(retryDelay + retryDelay / 5L, 5 * 60 * 1000L) // Max 5 minutes
            retryAt
        } else {
            System.currentTimeMillis() + delayMls
        }
    }

    val elapsedSinceRetry: Long
        get() {
            // Zero when no retry time is set, negative while a retry is still pending.
            return if (retryAt <= 0L) 0 else System.currentTimeMillis() - retryAt
        }

    @WorkerThread
    open fun setErrorByCode(msg: String, code: Int, retryDelayMillis: Long) {
        // Other codes pass retryDelayMillis unchanged, so a negative value picks the growing delay
        // and 0 clears the error.
        setErrorWithDelay(msg, when (code) {
            2 -> 10_000L
            6 -> 6 * 60 * 1000L // 6 minutes
            1004 -> 6 * 60 * 1000L // 6 minutes
            else -> retryDelayMillis
        })
    }

    @WorkerThread
    open fun markRequested() {
        message = ""
        state = 2
        // Marks the request time, so elapsedSinceRetry counts from it.
        retryAt = System.currentTimeMillis()
    }
}
