/*
 * Base for one mediated network SDK adapter: it runs the SDK initialization and creates ad agents
 * for each format. initialize validates the adapter, moves state to 2 and calls performInit, which
 * runs initMain unless the network is locked; the adapter then reports through onInitialized or
 * onInitializeDelayed, which post completeInit, or the init times out after 15 s. Waiting
 * MediationLoadCallback listeners are held as weak references and told through
 * onNetworkInitFinished once a result is known. The state field drives this: 1 not started, 2 in
 * progress, 0 initialized, 4 timed out, 5 failed.
 */
package com.cleversolutions.ads.mediation

import android.content.ActivityNotFoundException
import android.content.Context
import android.util.Log
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdsManager
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BidMediation
import com.cleversolutions.basement.Dispatcher
import com.cleversolutions.internal.mediation.NetworkStub
import com.cleversolutions.internal.services.CasManager
import com.cleversolutions.internal.services.MediationManager
import java.lang.ref.WeakReference
import kotlin.reflect.KClass
import org.json.JSONException

abstract class NetworkAgent(val net: String) {

    /**
     * Starts at 1, which initialize moves to 2 after validation; only restoreState sets it back to
     * 1, and only from 5.
     */
    internal var state = 1

    var appID = ""

    /**
     * Created on the first addListener and set to null after a successful init or an init
     * exception, so later listeners start a new list; weak references let a listener be collected
     * while the init is pending.
     */
    private var listeners: MutableList<WeakReference<MediationLoadCallback>>? = null
    internal val adTypeECPM = floatArrayOf(0f, 0f, 0f)

    internal var errorMessage: String? = null

    /**
     * A null testMode counts as off.
     */
    fun isDemoAdMode() = CasManager.testMode == true

    /**
     * True when bit 0 of optionFlags is clear: flags 2 gives 2 and 1 = 0, so true; flags 3 gives
     * 1, so false.
     */
    fun isAvoidAndroid8ANRAllowed() = (CasManager.optionFlags and 1) != 1

    val contextService: ActivityProvider
        get() = CasManager.service

    val settings: AdsSettings
        get() = CAS.provider

    val privacySettings: MediationPolicy
        get() = CasManager.settings

    val userID: String?
        get() = CasManager.userId

    fun getMetaData(key: String): String? {
        return CasManager.getMetadata(key)
    }

    fun getRemoteField(index: Int, size: AdSize?, option: Boolean, extraOption: Boolean): String? {
        return RemoteFieldReader().read(index, size, option, extraOption)
    }

    fun warning(message: String) {
        LogPrinter.print(net, ' ', message, Log.WARN, "CAS")
    }

    fun log(message: String) {
        if (CasManager.isNativeDebug) {
            LogPrinter.print(net, ' ', message, Log.DEBUG, "CAS")
        }
    }

    @get:WorkerThread
    open val isEarlyInit: Boolean
        get() = false

    @WorkerThread
    open fun getAdapterVersion(): String {
        return ""
    }

    @get:WorkerThread
    abstract val requiredVersion: String

    @WorkerThread
    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchFieldException::class)
    abstract fun getVersionAndVerify(): String

    @WorkerThread
    open fun getVerifyError(silent: Boolean): String? {
        // The silent flag is not passed on; unless overridden, both overloads end at the
        // no-argument one.
        return getVerifyError()
    }

    @WorkerThread
    open fun getVerifyError(): String? {
        // validateBeforeInit treats null or empty as passed, so the default never blocks init.
        return ""
    }

    @WorkerThread
    @Throws(JSONException::class)
    open fun prepareSettings(info: MediationAdInfo) {
    }

    /**
     * Starts the SDK initialization.
     * The result is reported through [onInitialized];
     * without a result the initialization times out after 15 seconds.
     */
    @WorkerThread
    abstract fun initMain()

    /**
     * Called when the network has not reported an initialization result within 15 seconds.
     */
    open fun onInitializeTimeout() {
        // Unlike a completeInit failure, no restore is scheduled, so state stays 4 and initialize
        // answers at once without retrying; listeners are told but kept.
        state = 4
        errorMessage = "canceled by time out"
        Log.e("CAS", "$net Initialization canceled by time out")
        notifyListeners()
    }

    /**
     * Callback method for successful or failed initialization.
     *
     * @param isSuccess True if the initialization process was successful.
     * @param message Add an error message when initialization was unsuccessful.
     */
    fun onInitialized(isSuccess: Boolean, message: String) {
        // The result is posted rather than applied in the caller, so completeInit runs through the
        // Dispatcher.
        Dispatcher.post(createInitRunnable(isSuccess, message))
    }

    /**
     * Marks the network as initialized when its initialization has not started yet.
     */
    protected fun skipInitialize() {
        // Only a network not yet started changes; one in progress or failed keeps its state.
        if (state == 1) {
            state = 0
        }
    }

    /**
     * Holds back the initialization of [network] until [unlockInitializeNetwork] is called.
     */
    @WorkerThread
    fun lockInitializeNetwork(network: String) {
        // The list is created on the first lock. Names are not de-duplicated: a network locked
        // twice stays listed after one unlock, because remove drops only the first match.
        val list = MediationManager.lockedNetworks
        if (list == null) {
            MediationManager.lockedNetworks = mutableListOf(network)
        } else {
            list.add(network)
        }
    }

    /**
     * Releases [network] and continues its pending initialization.
     */
    @WorkerThread
    fun unlockInitializeNetwork(network: String) {
        MediationManager.lockedNetworks?.remove(network)
        // performInit returns at once unless that network is in state 2 and no longer locked, so
        // unlocking a network that never requested init does nothing more.
        MediationManager.mediations[network]?.performInit()
    }

    /**
     * Reports a successful initialization after 500ms.
     */
    fun onInitializeDelayed() {
        onInitializeDelayed(500L)
    }

    /**
     * Reports a successful initialization after [delayMillis].
     */
    fun onInitializeDelayed(delayMillis: Long) {
        Dispatcher.postDelayed(delayMillis, createInitRunnable(true, ""))
    }

    @WorkerThread
    open fun getIntegrationError(context: Context): String? {
        return null
    }

    @get:WorkerThread
    open val networkClass: KClass<out Any>
        get() = NetworkStub::class

    @Throws(ClassNotFoundException::class, NoSuchFieldException::class, IllegalAccessException::class)
    fun getConstValue(className: String, constName: String): String {
        // Reads a static field by reflection; a null value yields an empty string, and a missing
        // class or field throws one of the declared exceptions.
        return (Class.forName(className).getDeclaredField(constName)[null] ?: "").toString()
    }

    @WorkerThread
    @Throws(AdapterException::class, JSONException::class)
    open fun initInterstitial(info: MediationAdInfo): AdAgent {
        // Formats an adapter does not override fail with NotImplementedError.
        throw NotImplementedError(FORMAT_NOT_SUPPORTED)
    }

    @WorkerThread
    @Throws(AdapterException::class, JSONException::class)
    open fun initRewarded(info: MediationAdInfo): AdAgent {
        throw NotImplementedError(FORMAT_NOT_SUPPORTED)
    }

    open fun initAppOpenAd(settings: String, manager: AdsManager): AppOpenAgent? {
        // Unlike the other factories, a missing app-open format yields null instead of throwing.
        return null
    }

    /**
     * Method-factory initializer to create and configure a [BannerAgent] object.
     *
     * @param info An object that contains all the necessary information about the current mediation ad settings.
     * @param size The size of the banner to create.
     */
    @WorkerThread
    @Throws(AdapterException::class, JSONException::class)
    open fun initBanner(info: MediationAdInfo, size: AdSize): BannerAgent {
        throw NotImplementedError(FORMAT_NOT_SUPPORTED)
    }

    /**
     * Method-factory initializer to create and configure a [BidMediation] object.
     *
     * @param typeID The ad type identifier for this request.
     * @param info An object that contains all the necessary information about the current mediation ad settings.
     */
    @WorkerThread
    @Throws(JSONException::class)
    open fun initBidding(typeID: Int, info: MediationAdInfo, size: AdSize?): BidMediation? {
        return null
    }

    /**
     * Open so an adapter can report readiness by its own check; initialize then forces state to 0.
     */
    open val isInitialized: Boolean
        get() = state == 0

    @WorkerThread
    private fun performInit() {
        // Guards the retry and unlock paths: only a network still waiting in state 2 runs
        // initMain.
        if (state != 2) return

        // A locked network stays in state 2 and waits; unlockInitializeNetwork calls performInit
        // again.
        if (MediationManager.lockedNetworks?.contains(net) == true) {
            log("Delayed init cause by locked another network")
            return
        }
        if (CasManager.isNativeDebug) log("Begin init with B[${
            adTypeECPM[0]
        }] I[${adTypeECPM[1]}] R[${adTypeECPM[2]}]")
        try {
            initMain()
            // Check for a timeout when the network has not reported a result yet
            if (!isInitialized && state == 2) {
                // checkInitTimeout tests the same condition again after 15000 ms, so a result that
                // arrives first moves the state out of 2 and no timeout fires.
                Dispatcher.postDelayed(15000L) { checkInitTimeout() }
            }
        } catch (t: ActivityNotFoundException) {
            if (CasManager.isNativeDebug) log("Delayed init cause Activity not found")
            // The retry runs performInit again, which proceeds only if the state is still 2; when
            // CasManager.runOrQueue returns false the retry is scheduled after 2000 ms instead.
            val retry = Runnable { retryInit() }
            if (!CasManager.runOrQueue(retry)) Dispatcher.postDelayed(2000L, retry)
        } catch (t: Throwable) {
            // Any other throwable sets state 5 with no 30 s restore, reports a missing SDK class
            // as SDK Not Found, and tells and drops the listeners.
            state = 5
            errorMessage = if (t is NoClassDefFoundError
                || t is ClassNotFoundException
            ) "SDK Not Found" else {
                Log.e("CAS", "$net Initialization failed: " + t.javaClass.name, t)
                t.message
            }
            notifyListeners()
            listeners = null
        }
    }

    private fun retryInit() {
        performInit()
    }

    private fun checkInitTimeout() {
        if (!isInitialized && state == 2) onInitializeTimeout()
    }

    private fun runInitResult(success: Boolean, message: String) {
        completeInit(success, message)
    }

    private fun createInitRunnable(success: Boolean, message: String): Runnable {
        return Runnable { runInitResult(success, message) }
    }

    @WorkerThread
    private fun completeInit(success: Boolean, message: String) {
        // Success clears the error and drops the listeners after notifying them; failure keeps
        // them and schedules restoreState after 30000 ms, so initialize can start again once the
        // state is back to 1.
        if (success) {
            if (CasManager.isNativeDebug) log("Initialization successes $message")
            state = 0
            errorMessage = null
        } else {
            Log.e("CAS", "$net Initialization failed: $message")
            state = 5
            errorMessage = message
            Dispatcher.postDelayed(30000L) { restoreState() }
        }
        notifyListeners()
        if (success) listeners = null
    }

    @WorkerThread
    private fun notifyListeners() {
        // Listeners already collected are skipped, and the list is not pruned.
        listeners?.forEach { it.get()?.onNetworkInitFinished(this) }
    }

    private fun restoreState() {
        // Only a state still at 5 returns to 1; any other state is left alone.
        if (state == 5) {
            state = 1
            errorMessage = null
            if (CasManager.isNativeDebug) log("Initialization restored")
        }
    }

    @WorkerThread
    private fun addListener(l: MediationLoadCallback?) {
        val listener = l ?: return
        val list = listeners
        if (list != null) {
            for (listenerRef in list) {
                // The duplicate test uses equals on the referent, so the same callback waiting
                // twice is told once.
                if (listenerRef.get() == listener) return
            }
            listeners?.add(WeakReference(listener))
        } else listeners = mutableListOf(WeakReference(listener))
    }

    /**
     * Starts the network initialization if needed.
     *
     * @param loadListener Notified when the initialization is complete, failed or canceled.
     */
    @WorkerThread
    internal fun initialize(loadListener: MediationLoadCallback? = null) {
        // An adapter already initialized answers at once; setting state 0 also covers an
        // isInitialized override that is true while state is not 0.
        if (isInitialized) {
            state = 0
            loadListener?.onNetworkInitFinished(this)
            return
        }
        // While init is in progress the listener only waits; states 4 and 5 answer at once without
        // retrying, and state 1 validates first.
        if (state == 2) {
            addListener(loadListener)
        } else if (state == 5 || state == 4) {
            loadListener?.onNetworkInitFinished(this)
        } else if (validateBeforeInit()) {
            addListener(loadListener)
            state = 2
            performInit()
        }
    }

    internal fun validateBeforeInit(): Boolean {
        // A throwing check counts as a failure, with the throwable's text as the error.
        val verifyError = try {
            getVerifyError(false)
        } catch (t: Throwable) {
            t.toString()
        }
        if (!verifyError.isNullOrEmpty()) {
            Log.e("CAS", "$net Verification failed: $verifyError")
            state = 5
            errorMessage = verifyError
            return false
        }
        return true
    }

    open fun onDebugModeChanged(isDebug: Boolean) = Unit

    open fun onMuteAdSoundsChanged(isMute: Boolean) = Unit

    open fun onInitSecondProcess(context: Context) = Unit

    companion object {

        private const val FORMAT_NOT_SUPPORTED = "Format not supported"
    }
}
