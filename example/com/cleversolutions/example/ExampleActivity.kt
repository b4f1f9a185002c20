/*
 * Starts the ad SDK for the CAS id from the intent, or "demo" when none is given, and drives a
 * short ad sequence from its load events. onCreate builds and initializes the manager, registers a
 * load callback and then sets a banner view as the content. When the first interstitial loads it
 * is shown, and closing it requests a rewarded ad. The shown flag, shared with the load callback,
 * lets that sequence start only once per activity.
 */
package com.cleversolutions.example

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdInfo2
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.ConsentData
import com.cleversolutions.ads.AdsManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.impl.CASBannerInternal

/**
 * The app's part: initializes the SDK in test mode with Unity as its network, places a banner,
 * then shows an interstitial and, once that closes, a rewarded ad, logging every callback.
 */
class ExampleActivity : Activity() {

    lateinit var manager: AdsManager

    /**
     * Each event is logged under name, and only onClosed runs next, so the rewarded ad is
     * requested only after the interstitial closes.
     */
    private fun callback(name: String, next: (() -> Unit)? = null) = object : AdCallback {
        override fun onShown(ad: AdInfo2) = log("$name shown from ${ad.name}")
        override fun onShowFailed(message: String) = log("$name show failed: $message")
        override fun onClicked() = log("$name clicked")
        override fun onComplete() = log("$name completed")
        override fun onClosed() {
            log("$name closed")
            next?.invoke()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A real id (with a dot) takes its settings from the settings server named in the intent
        val casId = intent.getStringExtra("casId") ?: "demo"
        // Per AdsSettings, 2 means opt in; it is set before initialize is called.
        CAS.provider.setCcpaStatus(2)
        // Test ad mode is on exactly when the id has no dot, so the default "demo" id always runs
        // in test mode.
        val builder = CAS.newManagerBuilder()
            .withCasId(casId)
            .withTestAdMode(!casId.contains('.'))
            .withMediationExtras("testMediationData", NETWORKS)
            .withConsentFlow(ConsentData())
            .withCompletionListener { log("Initialized: error=${it.error} id=${it.manager.id}") }
        // Added only when the intent carries it, and before initialize, since the builder is read
        // there.
        intent.getStringExtra("settingsServer")?.let { builder.withMediationExtras("settingsServer", it) }
        // Returns the manager at once; the completion listener logs the result later.
        manager = builder.initialize(this)
        manager.loadCallbacks.add(object : AdLoadCallback {
            override fun onAdLoaded(type: AdType) {
                log("$type loaded")
                // Every interstitial load reaches here, but only the first starts the
                // interstitial-then-rewarded chain; later loads are only logged.
                if (type == AdType.Interstitial && !shown) {
                    shown = true
                    manager.showInterstitial(this@ExampleActivity, callback("Interstitial") {
                        manager.showRewarded(this@ExampleActivity, callback("Rewarded"))
                    })
                }
            }

            override fun onAdFailedToLoad(type: AdType, error: String?) = log("$type failed to load: $error")
        })
        // The banner uses the same manager and a callback with no next step.
        setContentView(CASBannerInternal(this, AdSize.BANNER, manager).also {
            it.adListener = callback("Banner")
        })
    }

    /**
     * Starts false and is set only in the load callback.
     */
    private var shown = false

    private fun log(message: String) {
        Log.i(TAG, message)
    }

    companion object {
        const val TAG = "Example"
        /**
         * The inner settings are a JSON string escaped inside the outer JSON.
         */
        const val NETWORKS = """{"networks":[{"net":"Unity","label":"demo","settings":"{\"gameId\":\"1\",\"placementId\":\"video\"}"}]}"""
    }
}
