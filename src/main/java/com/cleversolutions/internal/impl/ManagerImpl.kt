/*
 * Implements an ads manager that turns each public call into a ManagerTask posted through
 * Dispatcher; the task's run() later changes state, so callers never block and all state changes
 * happen when the tasks run. The constructor queues ACTION_INIT, which runs startInit(); that
 * picks test, remote or InitTask-loaded settings and ends in onSettingsLoaded() and
 * completeInit(). completeInit() rebuilds the interstitial, rewarded and per-size banner
 * controllers with the loaded weights, then notifies and clears the init listeners. If loading
 * fails, cancelInit() keeps the listeners and sets initFailed, and only then does retryInit()
 * start over.
 */
package com.cleversolutions.internal.impl

import android.app.Activity
import android.util.Log
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdEvent
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsManager
import com.cleversolutions.ads.InitResult
import com.cleversolutions.ads.InitializationListener
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.StringBuilderFactory
import com.cleversolutions.basement.ListenerList
import com.cleversolutions.basement.Dispatcher
import com.cleversolutions.internal.AdConfigData
import com.cleversolutions.internal.InitTask
import com.cleversolutions.internal.content.BannerContent
import com.cleversolutions.internal.mediation.BannerController
import com.cleversolutions.internal.mediation.MediationController
import com.cleversolutions.internal.services.CasManager
import com.cleversolutions.internal.services.MediationManager
import com.cleversolutions.internal.services.PrefsUtil
import com.cleversolutions.internal.services.ResumeAdController
import com.google.gson.Gson
import java.util.concurrent.Callable

private const val ACTION_INIT = 1
private const val ACTION_LOAD_INTERSTITIAL = 2
private const val ACTION_LOAD_REWARDED = 3
private const val ACTION_SHOW_INTERSTITIAL = 4
private const val ACTION_SHOW_REWARDED = 5
private const val ACTION_SET_ENABLED = 7
private const val ACTION_REFRESH_BANNER_INTERVAL = 8
private const val ACTION_SHOW_BANNER = 11
private const val ACTION_NOTIFY_INIT = 15
private const val ACTION_SET_CALLBACK = 16
private const val ACTION_SKIP_NEXT_CALLBACK = 17
private const val ACTION_CLEAR_CALLBACK = 18
private const val ACTION_COMPLETE_INIT = 19
private const val ACTION_CANCEL_INIT = 20
private const val ACTION_RETRY_INIT = 21

/**
 * Public calls post a ManagerTask through Dispatcher and return at once; the work and state
 * changes happen when the task runs.
 */
internal class ManagerImpl(builder: ManagerBuilderImpl) : AdsManager {

    /**
     * Copied from the builder once; test mode treats an id with no '.' as having no remote
     * settings to fetch.
     */
    private val managerId: String = builder.getCasId()
    /**
     * Bit mask of enabled ad types, compared and changed with each AdType.value as a mask.
     */
    private var enabledTypes: Int = builder.getEnabledAdTypes()

    /**
     * Becomes true in completeInit(), after the settings have been applied.
     */
    private var initialized = false
    /** Set when the settings could not be loaded, until they are asked for again. */
    private var initFailed = false

    /**
     * Set only through setLastPageAd(), which refuses content with an empty destination URL.
     */
    internal var lastPageContent: LastPageAdContent? = null
        private set

    override val loadCallbacks = ListenerList<AdLoadCallback>()

    /**
     * Told of the result by ACTION_NOTIFY_INIT (then cleared) or ACTION_CANCEL_INIT (kept for a
     * retry).
     */
    internal val initListeners = ListenerList<InitializationListener>()
    internal val eventList = ListenerList<AdEvent>()

    /**
     * Starts as default AdConfigData and is replaced or patched during init; completeInit() hands
     * the current value to every controller.
     */
    var settings = AdConfigData()
        private set

    /**
     * Built with an empty weight array until completeInit() swaps in the result of
     * updateSettings().
     */
    private var interstitialController: MediationController
        = MediationController(AdType.Interstitial, settings, FloatArray(0), null)
    private var rewardedController: MediationController
        = MediationController(AdType.Rewarded, settings, FloatArray(0), null)
    /**
     * One BannerController per AdSize, created on first use in loadBanner() and rebuilt in
     * completeInit().
     */
    private var bannerControllers = HashMap<AdSize, BannerController>()


    init {
        // The builder's completion listener joins initListeners before init is queued, so it
        // cannot miss the result.
        builder.getCompletionListener()?.let { initListeners.add(it) }
        interstitialController.setListener(this)
        rewardedController.setListener(this)
        CasManager.registerManager(this)
        // Uses execute rather than post; startInit() then runs inside that ManagerTask.
        Dispatcher.execute(ManagerTask(ACTION_INIT, builder))
    }


    override val id: String
        get() = managerId

    override val isInterstitialReady: Boolean
        get() = interstitialController.isReady(true)

    /**
     * The boolean argument differs from the interstitial call above and matches the flag each type
     * passes to show().
     */
    override val isRewardedReady: Boolean
        get() = rewardedController.isReady(false)

    internal val isInitialized: Boolean
        get() = initialized

    /**
     * CasManager.testMode is compared with true, so a null value counts as not in test mode.
     */
    internal val isTestMode: Boolean
        get() = CasManager.testMode == true

    override fun setLastPageAd(content: LastPageAdContent?) {
        // Runs right away rather than through Dispatcher; content with an empty destination URL
        // clears any earlier content instead of keeping it.
        lastPageContent = if (content != null && content.destinationURL.isEmpty()) {
            Log.e("CAS", "Last Page Ad should always have a non-empty destination URL. Please fill ad fields and try again to apply the content.")
            null
        } else content
    }

    override fun setGlobalCallback(callback: AdCallback) {
        Dispatcher.post(ManagerTask(ACTION_SET_CALLBACK, callback))
    }

    override fun clearCallback() {
        Dispatcher.post(ManagerTask(ACTION_CLEAR_CALLBACK))
    }

    override fun isTypeEnabled(type: AdType): Boolean {
        val mask = type.value
        // True only when every bit of the type's mask is set, e.g. enabledTypes 5 (101) with mask
        // 4 gives 4 == 4, true, while mask 2 gives 0, false.
        return enabledTypes and mask == mask
    }

    override fun setEnabled(type: AdType, enabled: Boolean) {
        if (CasManager.isNativeDebug) {
            Log.v("CAS", "Set enabled processing by user of type $type to $enabled")
        }
        Dispatcher.post(ManagerTask(ACTION_SET_ENABLED, type, enabled))
    }

    override fun loadInterstitialAd() {
        Dispatcher.post(ManagerTask(ACTION_LOAD_INTERSTITIAL))
    }

    override fun loadRewardedAd() {
        Dispatcher.post(ManagerTask(ACTION_LOAD_REWARDED))
    }

    override fun showInterstitial(activity: Activity, callback: AdCallback?) {
        Dispatcher.post(ManagerTask(ACTION_SHOW_INTERSTITIAL, activity, callback))
    }

    override fun showRewarded(activity: Activity, callback: AdCallback?) {
        Dispatcher.post(ManagerTask(ACTION_SHOW_REWARDED, activity, callback))
    }

    /**
     * Returns null for other types, and for banners when size is null or no controller exists yet
     * for that size.
     */
    internal fun getController(type: AdType, size: AdSize?): MediationController? {
        return when (type) {
            AdType.Interstitial -> interstitialController
            AdType.Banner -> size?.let { bannerControllers[it] }
            AdType.Rewarded -> rewardedController
            else -> null
        }
    }

    @WorkerThread
    internal fun completeInit() {
        // If runOrQueue returns true, this call stops at once; the queued ACTION_COMPLETE_INIT
        // task calls completeInit() again when it runs.
        if (CasManager.runOrQueue(ManagerTask(ACTION_COMPLETE_INIT))) return

        if (isTestMode) {
            Log.e("CAS", "Initialization complete in TEST AD MODE by CAS version: " +
                CAS.version + " for enabled placements: " + enabledTypes.toString(2) +
                "\n!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!" +
                "\nMake sure you replace these test ad mode to FALSE before publishing your app." +
                "\n!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!")
        } else {
            StringBuilderFactory.newBuilder("Initialization complete with id: ")
                .append(managerId).append(" by CAS version: ").append(CAS.version)
                .append(" for enabled placements: ").append(enabledTypes.toString(2))
        }

        // Settings are applied and initialized is set before the controllers are rebuilt, so
        // banners created after this point get real weights.
        MediationManager.applySettings(settings)
        initialized = true

        val cfg = settings
        // Inside apply, bannerControllers still refers to the old map until the assignment
        // finishes, so the new map is filled from the old one at the same capacity.
        bannerControllers = HashMap<AdSize, BannerController>(bannerControllers.size).apply {
            bannerControllers.forEach { set(it.key, it.value.updateSettings(cfg, cfg.weights)) }
        }

        // Interstitial takes priorityWeights and rewarded rewardWeights, while banners above take
        // weights.
        interstitialController = interstitialController.updateSettings(cfg, cfg.priorityWeights)
        // Each updateSettings() result replaces the field, so the controller in use after init may
        // be a different object.
        rewardedController = rewardedController.updateSettings(cfg, cfg.rewardWeights)

        // The notify task is posted only when at least one listener is waiting.
        if (initListeners.first() != null) {
            Dispatcher.postDelayed(0, ManagerTask(ACTION_NOTIFY_INIT))
        }
    }

    @WorkerThread
    internal fun startInit(builder: ManagerBuilderImpl) {
        // The builder must configure CasManager before its service context is read.
        CasManager.configure(builder)
        val context = CasManager.service.context.applicationContext
        // Created before test mode is resolved, so its isRemote flag can still decide below
        // whether remote values are merged.
        val remoteData = AdConfigData.settingsFactory.create(context, this)

        // In test mode settings are rebuilt from scratch; only the networks, adapter names and
        // extras may come from the testMediationData metadata JSON.
        if (CasManager.resolveTestMode(context, builder.isTestAdMode())) {
            settings = AdConfigData().apply {
                val mediationData = CasManager.getMetadata("testMediationData")
                if (!mediationData.isNullOrEmpty()) { // Load custom test mediation data
                    Gson().fromJson(mediationData, AdConfigData::class.java).also {
                        networks = it.networks
                        adapterNames = it.adapterNames
                        extras = it.extras
                    }
                }
                // Descending weights keep the networks in their listed order
                weights = FloatArray(networks.size) { (networks.size - it).toFloat() / 1000f }
                // All three weight sets share one array, so every ad type uses the same order in
                // test mode.
                priorityWeights = weights
                rewardWeights = weights
                isRemote = remoteData.isRemote
            }

            // Test content is supplied only if the app has not set any itself.
            if (lastPageContent == null) {
                setLastPageAd(LastPageAdContent(
                    "Sample Promo Network",
                    "Nice job! You're displaying test ad from CAS.",
                    "https://sdk-vendor.example",
                    "https://cdn.demo-assets.example/data/cas_bg.jpg",
                    "https://sdk-vendor.example/land/img/mediation/test/round-logo.png"))
            }

            // An id without a '.' finishes init with no remote config, so the test settings stay
            // as built.
            if (!managerId.contains('.')) {
                onSettingsLoaded(null)
                return
            }
        } else {
            settings = remoteData
        }

        // Reached by a non-test manager or by a test id containing a '.'; remote data finishes
        // init at once, otherwise InitTask runs.
        if (remoteData.isRemote) {
            onSettingsLoaded(remoteData)
        } else {
            InitTask(context, this, enabledTypes, builder.getFrameworkName(), builder.getFrameworkVersion()).run()
        }
    }

    @WorkerThread
    internal fun onSettingsLoaded(remoteConfig: AdConfigData?) {
        if (remoteConfig != null) {
            // In test mode only these fields are taken from the remote config, so the test
            // networks and weights are kept.
            if (isTestMode) {
                val current = settings
                current.loadMode = remoteConfig.loadMode
                current.gdprConsent = remoteConfig.gdprConsent
                current.interstitialInterval = remoteConfig.interstitialInterval
                current.sessionLimit = remoteConfig.sessionLimit
                current.testDeviceIds = remoteConfig.testDeviceIds
                current.muteAd = remoteConfig.muteAd
                current.adCount = remoteConfig.adCount
                current.bannerRefreshInterval = remoteConfig.bannerRefreshInterval
                current.ccpaStatus = remoteConfig.ccpaStatus
            } else {
                settings = remoteConfig
            }
        }

        // The manager is activated before completeInit() builds the controllers and notifies
        // listeners.
        CasManager.activateManager(this)
        completeInit()
    }

    @WorkerThread
    internal fun loadBanner(container: CASBannerInternal, content: BannerContent?) {
        // A controller already exists for this size, so it shows into the container and no new one
        // is made.
        bannerControllers[container.size]?.let {
            it.show(container, content)
            return
        }

        // Before init the controller gets no weights; completeInit() later gives it
        // settings.weights through updateSettings().
        val weights = if (initialized) settings.weights else FloatArray(0)
        val controller = BannerController(AdType.Banner, settings, weights, container.size)
        controller.setListener(this)
        // The banner size is saved to preferences each time a new size gets its controller.
        PrefsUtil.saveBannerSize(PrefsUtil.getPreferences(container.context), container.context, container.size)
        bannerControllers[container.size] = controller

        controller.show(container, content)
    }

    internal fun showBanner(container: CASBannerInternal, content: BannerContent?) {
        Dispatcher.post(ManagerTask(ACTION_SHOW_BANNER, container, content))
    }

    /**
     * The banners of [size] are due for a new ad.
     */
    internal fun refreshBanner(size: AdSize) {
        // The same size is passed as target and extra: target picks the controller and extra is
        // the size handed to updateSize().
        Dispatcher.post(ManagerTask(ACTION_REFRESH_BANNER_INTERVAL, size, size))
    }

    /**
     * Tells the init listeners that the settings could not be loaded; they stay for a retry.
     */
    internal fun cancelInit() {
        Dispatcher.post(ManagerTask(ACTION_CANCEL_INIT))
    }

    /**
     * Asks for the settings again with [builder] when they could not be loaded before.
     */
    internal fun retryInit(builder: ManagerBuilderImpl) {
        Dispatcher.post(ManagerTask(ACTION_RETRY_INIT, builder))
    }

    /**
     * Only enabling saves the mask and starts loading; disabling just clears the bits, e.g. 7 and
     * not 2 gives 5.
     */
    private fun updateEnabledType(type: AdType, enabled: Boolean) {
        val mask = type.value
        if (enabled) {
            enabledTypes = enabledTypes or mask
            // When appContext is null the mask changes in memory but is not saved.
            CasManager.service.appContext?.let { context ->
                PrefsUtil.saveEnabledTypes(PrefsUtil.getPreferences(context), context, enabledTypes)
            }
            when (type) {
                AdType.Interstitial -> interstitialController.startLoading()
                AdType.Rewarded -> rewardedController.startLoading()
                AdType.Banner -> bannerControllers.forEach { it.value.startLoading(); }
                else -> {}
            }
        } else enabledTypes = enabledTypes and mask.inv()
    }

    /**
     * code picks the action; target and extra carry its arguments untyped, and each branch casts
     * them to the types its caller passed in.
     */
    private inner class ManagerTask(
        private val code: Int,
        private val target: Any? = null,
        private val extra: Any? = null
    ) : Runnable, Callable<Any?> {

        /**
         * Only ACTION_NOTIFY_INIT is handled as a Callable; every other code does nothing here and
         * returns Unit. run() hands ACTION_NOTIFY_INIT to it.
         */
        override fun call(): Any? {
            when (code) {
                ACTION_NOTIFY_INIT -> {
                    val result = InitResult(null, this@ManagerImpl)
                    // The next node is read before each listener runs, and a throwing listener is
                    // only logged, so the rest are still notified.
                    var node = initListeners.first()
                    while (node != null) {
                        val nextNode = node.next()
                        try {
                            node.value().onCASInitialized(result)
                        } catch (e: Throwable) {
                            Log.e("CAS", "From event", e)
                        }
                        node = nextNode
                    }
                    // After success the listeners are removed, so each is told only once.
                    initListeners.clear()
                }
            }
            return Unit
        }

        override fun run() {
            when (code) {
                ACTION_INIT -> startInit(target as ManagerBuilderImpl)
                ACTION_COMPLETE_INIT -> completeInit()
                ACTION_NOTIFY_INIT -> call()

                // Replaces any resume controller already set, even one made by another manager.
                ACTION_SET_CALLBACK -> CasManager.resumeAdController =
                        ResumeAdController(this@ManagerImpl, target as AdCallback)

                ACTION_SKIP_NEXT_CALLBACK -> {
                    CasManager.resumeAdController?.skipNext()
                }

                ACTION_CLEAR_CALLBACK -> {
                    // Only release a callback that no other manager owns
                    CasManager.resumeAdController.let {
                        // This return leaves run(), so a callback made by another manager stays in
                        // place.
                        if (it?.manager != null && it.manager != this@ManagerImpl) return
                        CasManager.resumeAdController = null
                    }
                }

                // Does nothing unless a cancel has flagged the failure, so a retry cannot start a
                // second init while one is in progress.
                ACTION_RETRY_INIT -> if (initFailed) {
                    initFailed = false
                    startInit(target as ManagerBuilderImpl)
                }

                // Unlike ACTION_NOTIFY_INIT the listeners are not cleared, so after retryInit()
                // they are told of the new result as well.
                ACTION_CANCEL_INIT -> {
                    initFailed = true
                    val result = InitResult("No connection", this@ManagerImpl)
                    var node = initListeners.first()
                    while (node != null) {
                        val nextNode = node.next()
                        try {
                            node.value().onCASInitialized(result)
                        } catch (e: Throwable) {
                            Log.e("CAS", "From event", e)
                        }
                        node = nextNode
                    }
                }
                ACTION_SHOW_BANNER -> loadBanner(target as CASBannerInternal, extra as? BannerContent)

                // target and extra are cast with as?, so a wrong type reaches show() as null
                // instead of throwing.
                ACTION_SHOW_INTERSTITIAL -> interstitialController.show(
                    target as? Activity, extra as? AdCallback, true)

                ACTION_SHOW_REWARDED -> rewardedController.show(
                    target as? Activity, extra as? AdCallback, false)

                ACTION_LOAD_INTERSTITIAL -> {
                    // reset() is called before load() for both types, so every load request starts
                    // from a reset controller.
                    interstitialController.reset()
                    interstitialController.load()
                }
                ACTION_LOAD_REWARDED -> {
                    rewardedController.reset()
                    rewardedController.load()
                }
                // Both casts are unchecked; setEnabled() always posts an AdType and a Boolean.
                ACTION_SET_ENABLED -> updateEnabledType(target as AdType, extra as Boolean)

                ACTION_REFRESH_BANNER_INTERVAL -> {
                    val controller = bannerControllers[target as AdSize]
                    // Sizes with no banner controller yet are ignored.
                    controller?.updateSize(extra as AdSize)
                }
            }
        }
    }

}
