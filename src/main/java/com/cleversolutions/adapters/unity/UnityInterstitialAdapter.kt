/*
 * Loads and shows a Unity Ads placement through the static UnityAds API. onStartImpl posts to the
 * main thread, loadOnMainThread calls UnityAds.load with this adapter as load listener, and
 * showInternal calls UnityAds.show with it as show listener. Each load error kind maps to
 * onAdFailedToLoad with its own message, code and, for some kinds, a third argument. Show
 * callbacks report clicks, filtered failures, completion and dismissal.
 */
package com.cleversolutions.adapters.unity

import com.cleversolutions.ads.mediation.AdAgent
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds

class UnityInterstitialAdapter(
    private val placementId: String
) : AdAgent(), IUnityAdsLoadListener, IUnityAdsShowListener {

    override fun onStartImpl() {
        // The actual UnityAds.load runs in loadOnMainThread, after postLoadOnMainThread.
        postLoadOnMainThread()
    }

    override fun loadOnMainThread() {
        UnityAds.load(placementId, this)
    }

    override fun showInternal() {
        // A finishing activity makes showInternal throw rather than post a show failure. Otherwise
        // onAdShown is called before UnityAds.show is invoked.
        activity.let {
            if (it.isFinishing) {
                throw Exception("Target activity is finishing")
            } else {
                onAdShown()
                UnityAds.show(it, placementId, this)
            }
        }
    }

    // region Callbacks Load Listener
    override fun onUnityAdsAdLoaded(placementId: String?) {
        onAdLoaded()
    }

    override fun onUnityAdsFailedToLoad(
        placementId: String?,
        code: UnityAds.UnityAdsLoadError?,
        message: String?
    ) {
        // For example, TIMEOUT gives "No connection" with code 2 and 10f, and INITIALIZE_FAILED
        // gives code 0 with 120f. Unlisted errors, including a null code, pass the SDK message
        // with code 0.
        when {
            code === UnityAds.UnityAdsLoadError.NO_FILL ->
                onAdFailedToLoad("No Fill", 3)
            code === UnityAds.UnityAdsLoadError.INVALID_ARGUMENT ->
                onAdFailedToLoad(message, 6, 360f)
            code === UnityAds.UnityAdsLoadError.INITIALIZE_FAILED ->
                onAdFailedToLoad("Unity not initialized", 0, 120f)
            code === UnityAds.UnityAdsLoadError.TIMEOUT ->
                onAdFailedToLoad("No connection", 2, 10f)
            else ->
                onAdFailedToLoad(message, 0)
        }
    }
    // endregion

    // region Show Listener Callbacks
    override fun onUnityAdsShowStart(placementId: String?) {
    }

    override fun onUnityAdsShowClick(placementId: String?) {
        onAdClicked()
    }

    override fun onUnityAdsShowFailure(placementId: String?,
                                       code: UnityAds.UnityAdsShowError?, message: String?) {
        // Callbacks for another placement, or with a null code or message, are dropped without any
        // report.
        if (placementId != this.placementId || code == null || message == null) {
            return
        }
        // TIMEOUT, INTERNAL_ERROR and messages containing "Show Invocation Timeout" produce no
        // show failure. Any other error is posted as the enum name, a space and the message.
        if (code !== UnityAds.UnityAdsShowError.TIMEOUT && code !== UnityAds.UnityAdsShowError.INTERNAL_ERROR
                && !message.contains("Show Invocation Timeout")) {
            postShowFailure("${code.name} $message")
        }
    }

    override fun onUnityAdsShowComplete(placementId: String?,
                                        state: UnityAds.UnityAdsShowCompletionState?) {
        // Only COMPLETED calls onAdCompleted. The dismiss follows for every state, including null.
        if (state === UnityAds.UnityAdsShowCompletionState.COMPLETED) {
            onAdCompleted()
        }
        onDelayedDismiss()
    }
    // endregion

    // region AdAgent methods
    override val nativeSdkVersion: String
        get() = UnityAds.getVersion()

    /**
     * The placement id doubles as the creative identifier.
     */
    override val creativeIdentifier: String?
        get() = placementId
    // endregion
}
