/*
 * Base for one ad unit from a mediated network. It holds the unit's price, error code and
 * listeners, and turns network callbacks into tasks run through Dispatcher. Loading starts with
 * setup; markRequested then calls onStartImpl, and the subclass answers with onAdLoaded, which
 * runs reset, or with onAdFailedToLoad, which runs setErrorByCode. Both paths update the manager
 * first and the load listener after it. Showing goes through showContent, which stores the
 * fullscreen wrapper as content listener and runs showInternal on the main thread. Later shown,
 * click, completion, close and show-failure events all go to that content listener.
 */
package com.cleversolutions.ads.mediation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.Dispatcher
import com.cleversolutions.internal.InitStates
import com.cleversolutions.internal.TimeUtils
import com.cleversolutions.internal.ValueHolder
import com.cleversolutions.internal.content.AdContent
import com.cleversolutions.internal.content.FullscreenAd
import com.cleversolutions.internal.mediation.MediationListener
import com.cleversolutions.internal.mediation.MediationHost
import com.cleversolutions.internal.mediation.MediationInfo
import com.cleversolutions.internal.services.CasManager
import java.util.concurrent.Callable

abstract class AdAgent : BaseAgent(MediationInfo()), MediationLoadCallback {

    internal var contentListener: AdContent? by ValueHolder<AdContent?>(null)
    internal var loadListener: MediationListener? by ValueHolder<MediationListener?>(null)

    @JvmName("attachContent")
    internal fun setContentListener(listener: AdContent?) {
        contentListener = listener
    }

    fun setLoadListener(listener: MediationListener?) {
        loadListener = listener
    }

    /**
     * Holds -1 after a successful reset, 0 after dispose or at the start of a show, and the
     * failure code after setErrorByCode; isReady needs -1.
     */
    var errorCode = 0
        private set
    private var displayed = false
    /**
     * Starts at -1.0 and changes only through setup with a value above -0.1; revenue and price
     * both return it.
     */
    private var cpm = -1.0

    fun setDisplayed(value: Boolean) {
        displayed = value
    }

    fun isDisplayed(): Boolean = displayed

    /**
     * The unit CPM this agent was set up with.
     */
    override val revenue: Double
        get() = cpm

    override val price: Double
        get() = cpm

    open val creativeIdentifier: String?
        get() = null

    override fun getCreativeId(): String? = creativeIdentifier

    @AnyThread
    override fun isReady(): Boolean {
        // Both must hold: errorCode is -1 only after reset, and state is BaseAgent's, so a load
        // whose state is not 0 stays not ready.
        return errorCode == -1 && state == 0
    }

    open val isAllowedToLoad: Boolean
        get() = true

    @WorkerThread
    protected abstract fun onStartImpl()

    @WorkerThread
    open fun setup(manager: MediationHost, newRevenue: Double, netInfo: MediationAdInfo) {
        message = ""
        this.manager = manager
        networkInfo = netInfo
        // A negative value such as -1.0 keeps the previous CPM, while 0.0 replaces it.
        if (newRevenue > -0.1) cpm = newRevenue
    }

    fun updateRevenue(rawRevenue: Double, priceAccuracy: Int) {
        // Raw revenue is scaled by 1000 for the comparison: 0.002 becomes 2.0, which is below a
        // stored 2.5, so the change is logged. Non-positive revenue is reported as 0.0 with price
        // accuracy 2.
        if (rawRevenue * 1000.0 < cpm) logInfo("Revenue is changed")
        if (rawRevenue > 0.0) contentListener?.reportImpression(this, rawRevenue, priceAccuracy)
        else contentListener?.reportImpression(this, 0.0, 2)
    }

    val services: ActivityProvider
        get() = CasManager.service

    /**
     * Prefers the manager's context when it is an Activity, then the current activity from
     * CasManager.service; with neither it throws ActivityNotFoundException.
     */
    val activity: Activity
        get() {
            val actFromManager = manager?.context
            if (actFromManager is Activity) return actFromManager
            return CasManager.service.currentActivity ?: throw ActivityNotFoundException()
        }

    val settings: AdsSettings
        get() = CAS.provider

    val privacySettings: MediationPolicy
        get() = CasManager.settings

    /**
     * Unlike activity it never throws for a missing Activity; it falls back to the service
     * context.
     */
    val context: Context
        get() = manager?.context ?: CasManager.service.context

    @MainThread
    protected open fun loadOnMainThread() {
    }

    @MainThread
    protected open fun onTargetReady(target: Any) {
    }

    open fun onAdLoaded() {
        // The load success path: reset runs through Dispatcher.execute rather than directly in the
        // caller.
        Dispatcher.execute(ActionTask(ACTION_LOADED_ADS))
    }

    fun logMessage(message: String, isVerbose: Boolean) {
        manager?.log(message, this, isVerbose)
    }

    fun logError(message: String) {
        manager?.logWarning(message, this)
    }

    fun logInfo(message: String) {
        logMessage(message, false)
    }

    @WorkerThread
    open fun dispose() {
        // Clearing errorCode makes isReady false, so a disposed unit is not reported ready.
        errorCode = 0
        logMessage("Disposed", true)
    }

    @WorkerThread
    fun disposeSafely() {
        // Lets setErrorByCode dispose without an adapter exception stopping the listener calls
        // that follow it.
        try {
            dispose()
        } catch (t: Throwable) {
            logError("Dispose error: $t")
        }
    }

    @MainThread
    protected abstract fun showInternal()

    /**
     * @param wrapper Content wrapper that controls the fullscreen ad
     */
    @WorkerThread
    internal fun showContent(wrapper: FullscreenAd) {
        logMessage("Try show", true)
        // Zeroing errorCode makes isReady report false from the start of the show.
        errorCode = 0
        // The wrapper must be stored before showInternal runs, because shown, click, close and
        // failure events go to contentListener.
        contentListener = wrapper
        Dispatcher.runOnMainThread(ActionTask(ACTION_SHOW_ADS))
    }

    open fun onAdShown() {
        contentListener?.reportShown(this)
    }

    fun onAdClicked() {
        contentListener?.reportClick(this)
    }

    open fun onDelayedDismiss() {
        // Close reaches the content listener 200 ms later through ACTION_CLOSE.
        Dispatcher.postDelayed(200L, ActionTask(ACTION_CLOSE))
    }

    fun onAdCompleted() {
        contentListener?.markCompleted()
    }

    @WorkerThread
    override fun markRequested() {
        super.markRequested()
        // Subclasses start their network request in onStartImpl only after BaseAgent's
        // markRequested has returned.
        onStartImpl()
    }

    override fun markBlocked() {
        super.markBlocked()
        logMessage("Load timeout", true)
        manager?.onUnitStateChanged(this)
        // A timeout reaches the load listener as a load failure, as in setErrorByCode.
        loadListener?.onAgentFailedToLoad(this)
    }

    /**
     * @param reasonMsg Error reason from Mediation, can be Null; then a message for [code] is used
     */
    open fun onAdFailedToLoad(reasonMsg: String?, code: Int, delaySeconds: Float = -1f) {
        val runnable = Runnable {
            // delaySeconds is truncated before scaling: 1.5f becomes 1000 ms and the default -1f
            // becomes -1000 ms. A null reason takes the message for the code.
            setErrorByCode(reasonMsg ?: TimeUtils.getErrorMessage(code), code, delaySeconds.toLong() * 1000L)
        }
        // Zero delay goes through Dispatcher.post; any other value, the default included, through
        // Dispatcher.execute.
        if (delaySeconds == 0f) Dispatcher.post(runnable)
        else Dispatcher.execute(runnable)
    }

    open fun postAction(code: Int) {
        // Reports code as a load failure with no reason, so the message comes from
        // TimeUtils.getErrorMessage.
        onAdFailedToLoad(null, code, -1f)
    }

    protected fun postLoadOnMainThread() {
        Dispatcher.runOnMainThread(ActionTask(ACTION_LOAD_ON_MAIN))
    }

    open fun postShowFailure(error: String) {
        Dispatcher.execute(ActionTask(ACTION_SHOW_FAILURE, error))
    }

    @AnyThread
    protected fun postTarget(targetObject: Any?) {
        // A null target is ignored; otherwise onTargetReady runs through ActionTask.call via
        // Dispatcher.callOnMain, and any throwable from that call is logged instead of thrown.
        if (targetObject == null) return
        try {
            Dispatcher.callOnMain(
                15L, ActionTask(
                ACTION_TARGET_READY, targetObject
            ))
        } catch (t: Throwable) {
            logError(t.toString())
        }
    }

    @WorkerThread
    override fun setErrorByCode(message: String, errorCode: Int, retryDelayMillis: Long) {
        logMessage(
            "Failed to load: $message [$elapsedSinceRetry millis]",
            true
        )
        // Stored before BaseAgent and the manager are told, so onUnitStateChanged already sees the
        // new code.
        this.errorCode = errorCode
        super.setErrorByCode(message, errorCode, retryDelayMillis)
        manager?.onUnitStateChanged(this)
        val listener = contentListener
        // Cases: a non-banner with a content listener is disposed and reports onShowFailed,
        // skipping the load listener; a banner with a content listener stays alive and only the
        // load listener hears; without a content listener any agent is disposed and the load
        // listener hears.
        if (this !is BannerAgent || listener == null) {
            disposeSafely()
            if (listener != null) {
                listener.onShowFailed(this, message)
                return
            }
        }
        loadListener?.onAgentFailedToLoad(this)
    }

    @WorkerThread
    override fun reset() {
        logInfo("Loaded [$elapsedSinceRetry millis]")
        // Set before super.reset and the isReady check, since isReady needs -1; if BaseAgent's
        // state is then not 0 the load turns into error 1001.
        errorCode = -1
        super.reset()
        if (!isReady()) {
            setErrorByCode("Loaded but not cached", 1001, -1L)
            return
        }
        manager?.onUnitStateChanged(this)
        loadListener?.onAgentLoaded(this)
    }

    @WorkerThread
    override fun onNetworkInitFinished(network: NetworkAgent) {
        // The network finished its initialization: the load starts, or fails with its reason.
        if (network.isInitialized) onStartImpl()
        else onAdFailedToLoad(network.errorMessage ?: InitStates.describe(network.state), 0)
    }

    /**
     * Serves both Dispatcher styles: run handles the posted actions, while call handles only the
     * target-ready one and returns whether it ran it.
     */
    private inner class ActionTask(private val action: Int, private val value: Any? = null) : Runnable,
        Callable<Any> {

        override fun call(): Any {
            if (action == ACTION_TARGET_READY && value != null) {
                onTargetReady(value)
                return true
            }
            return false
        }

        override fun run() {
            // Any throwable outside the per-action catches is logged with the action code, so a
            // failing task does not escape to the dispatcher.
            try {
                when (action) {
                    ACTION_LOADED_ADS -> reset()
                    ACTION_CLOSE -> contentListener?.onAdClosed(this@AdAgent)
                    ACTION_SHOW_FAILURE -> contentListener?.run {
                        onShowFailed(this@AdAgent, value as String)
                    } ?: logError("Show failed skipped because Content Listener is Null")
                    // A throwing showInternal becomes a show failure report through
                    // postShowFailure.
                    ACTION_SHOW_ADS -> try {
                        showInternal()
                    } catch (error: Throwable) {
                        postShowFailure(error.toString())
                    }
                    ACTION_LOAD_ON_MAIN -> {
                        try {
                            loadOnMainThread()
                        } catch (error: Throwable) {
                            // A failure in loadOnMainThread becomes load error 0 with a 360 s
                            // delay, that is 360000 ms.
                            onAdFailedToLoad(error.toString(), 0, 6 * 60f)
                        }
                    }
                }
            } catch (error: Throwable) {
                logError("Action $action exception: $error")
            }
        }
    }

    /**
     * The codes only pick a branch in ActionTask, so each must stay distinct.
     */
    companion object {
        private const val ACTION_LOADED_ADS = 0
        private const val ACTION_CLOSE = 4
        private const val ACTION_SHOW_ADS = 13
        private const val ACTION_SHOW_FAILURE = 12
        private const val ACTION_LOAD_ON_MAIN = 11
        private const val ACTION_TARGET_READY = 22
    }
}
