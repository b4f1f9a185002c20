package com.cleversolutions.internal.services

import android.app.Application
import android.content.Context
import android.provider.Settings
import android.util.Log
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.ErrorLogger
import com.cleversolutions.ads.bidding.StringConcat
import com.cleversolutions.ads.mediation.ActivityProvider
import com.cleversolutions.basement.Dispatcher
import com.cleversolutions.basement.ListenerList
import com.cleversolutions.internal.TimeUtils
import com.cleversolutions.internal.consent.ConsentManager
import com.cleversolutions.internal.content.FullscreenAd
import com.cleversolutions.internal.impl.ManagerBuilderImpl
import com.cleversolutions.internal.impl.ManagerImpl
import com.cleversolutions.internal.impl.PrivacySettingsImpl
import com.squareup.picasso.Picasso
import okhttp3.OkHttpClient
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.roundToLong

/**
 * The SDK's shared state: the activity provider, the managers by id, privacy settings, revenue
 * counters and the actions held back while ads may not load.
 */
internal object CasManager {

    val instance get() = this

    var isNativeDebug = false
        private set

    /** Null until the first manager decides it. */
    var testMode: Boolean? = null
        private set

    val activityCallbacks = ActivityLifecycleTracker()
    val consentManager = ConsentManager()
    val settings = PrivacyState()
    val analyticsTracker = AnalyticsTracker()
    /** The HTTP client of the SDK's requests. */
    val httpClient = OkHttpClient()
    var networkState = NetworkState(null)
        private set

    /**
     * English symbols keep '.' as the decimal separator; "#.#" drops trailing zeros.
     */
    val decimalFormat = DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).apply {
        maximumFractionDigits = 6
    }

    var resumeAdController: ResumeAdController? = null
    var userId = ""
        private set
    var optionFlags = 0
        private set
    var impressionDepth = 0
        private set
    /** Total impression revenue in millionths. */
    var impressionRevenue = 0L
        private set

    private val managers = ConcurrentHashMap<String, WeakReference<ManagerImpl>>()
    private val metadata = ConcurrentHashMap<String, String>()
    private val pendingActions = ListenerList<Runnable>()
    private var picassoInstance: Picasso? = null

    /**
     * Lifecycle callbacks go onto each new application, and a tracking provider listens to them.
     */
    var service: ActivityProvider = AppActivityTracker(null, null)
        set(value) {
            if (value === field) return
            val application = value.appContext as? Application
            if (application != null && application !== field.appContext) {
                application.registerActivityLifecycleCallbacks(activityCallbacks)
            }
            (field as? ActivityListener)?.let { activityCallbacks.listeners.remove(it) }
            field = value
            (value as? ActivityListener)?.let { activityCallbacks.listeners.add(it) }
        }

    val picasso: Picasso
        get() = picassoInstance ?: Picasso.Builder(service.context.applicationContext).build().also {
            picassoInstance = it
        }

    fun setDebugMode(enable: Boolean) {
        if (isNativeDebug == enable) return
        Log.w("CAS", "Native debug mode changed to $enable")
        isNativeDebug = enable
        Dispatcher.post { MediationManager.setDebugMode(enable) }
    }

    fun registerManager(manager: ManagerImpl) {
        CAS.manager = manager
        managers[manager.id] = WeakReference(manager)
    }

    fun getManager(id: String): ManagerImpl? = managers[id]?.get()

    fun getMetadata(key: String): String? = metadata[key]

    /**
     * Takes the builder's user id, extras, provider and consent flow, and reads the stored
     * counters and privacy answers.
     */
    fun configure(builder: ManagerBuilderImpl) {
        if (builder.getUserId().isNotEmpty()) userId = builder.getUserId()
        metadata.putAll(builder.getMediationExtras())
        builder.getContextService()?.let { service = it }
        val context = service.context
        try {
            val prefs = PrefsUtil.getPreferences(context)
            val editor = prefs.edit()
            impressionDepth = prefs.getInt("prefs_impression_depth", impressionDepth)
            impressionRevenue = prefs.getLong("prefs_impression_revenue", impressionRevenue)
            settings.load(prefs, editor)
            editor.apply()
        } catch (e: Throwable) {
            ErrorLogger.logError(e, StringConcat.concat("Edit CAS Prefs failed", ": "), "CAS", e)
        }
        if (!networkState.isBound) networkState = NetworkState(context)
        consentManager.applyConsentConfig(builder)
    }

    /**
     * Applies the loaded settings of [manager] and asks for consent when they require it.
     */
    fun activateManager(manager: ManagerImpl) {
        val config = manager.settings
        val context = service.context
        (CAS.provider as PrivacySettingsImpl).saveRemoteSettings(context, config)
        analyticsTracker.applyConfig(config)
        settings.applyConfig(config)
        consentManager.requestConsent()
    }

    /**
     * The first call decides: test ads when asked for, or when this device's id is listed in
     * the test device ids.
     */
    fun resolveTestMode(context: Context, isTestAds: Boolean): Boolean {
        testMode?.let { return it }
        testMode = isTestAds
        if (isTestAds) return true
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: return false
        if (CAS.provider.testDeviceIds.contains(deviceId)) {
            Log.w("CAS", "Test ads mode is activated because your device is listed for testing.")
            testMode = true
            return true
        }
        Log.i("CAS", "To get test ads on this device, add \"$deviceId\" to CAS.provider.testDeviceIds")
        return false
    }

    fun addRevenue(context: Context, revenue: Double) {
        try {
            val edit = PrefsUtil.getPreferences(context).edit()
            edit.putInt("prefs_impression_depth", ++impressionDepth)
            if (revenue > 0) {
                impressionRevenue += (revenue * 1E06).roundToLong()
                edit.putLong("prefs_impression_revenue", impressionRevenue)
            }
            edit.apply()
        } catch (e: Throwable) {
            ErrorLogger.logError(e, StringConcat.concat("Edit CAS Prefs failed", ": "), "CAS", e)
        }
    }

    private val isHeldBack get() = activityCallbacks.isPendingShow() || consentManager.dialogShown

    /**
     * Returns true when [action] is held back: while the app is away or the consent dialog is
     * open, while a fullscreen ad is shown, or until the device is online.
     */
    fun runOrQueue(action: Runnable): Boolean {
        if (isHeldBack) {
            pendingActions.add(action)
        } else if (networkState.isConnected()) {
            return FullscreenAd.queueWhileActive(action)
        } else {
            networkState.queue(action)
        }
        return true
    }

    /**
     * Runs the held-back actions on the worker once nothing holds them.
     */
    fun flushPendingActions() {
        Dispatcher.post {
            if (!isHeldBack) TimeUtils.runAll(pendingActions)
        }
    }

    fun checkConsentState() = flushPendingActions()
}
