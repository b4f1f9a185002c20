/*
 * Shows a Google native ad through the banner agent API. loadOnMainThread builds native options
 * and starts a NativeAdLoader. When that loader reports success, onAdLoaded asks it for a view and
 * either fails with "Ad not found" or passes on to BannerAgent. dispose hands destruction to the
 * loader and drops both references.
 */
package com.cleversolutions.adapters.admob

import com.cleversolutions.ads.mediation.BannerAgent
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

internal class NativeAgent(
    private val adUnit: String,
    private val requestBuilder: AdRequest.Builder
) : BannerAgent() {

    private var nativeLoader: NativeAdLoader? = null
    override var view: NativeAdView? = null

    init {
        setDisplayed(true)
    }

    override fun dispose() {
        super.dispose()
        // Destruction is posted through the loader rather than run here. The local reference is
        // cleared at once, so later loads start from a new loader.
        nativeLoader?.scheduleDestroy()
        nativeLoader = null
        view = null
    }

    override fun loadOnMainThread() {
        val options = NativeAdOptions.Builder()
            .setVideoOptions(
                VideoOptions.Builder()
                    .setStartMuted(true)
                    .build()
            )
            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
            // Multiple images only for the MREC size
            .setRequestMultipleImages(sizeIndex == 2)

        // The loader is kept so that creativeIdentifier and onAdLoaded read the most recent
        // request.
        nativeLoader = NativeAdLoader(this)
            .loadAd(
                adUnit,
                requestBuilder.build(),
                options.build()
            )
    }

    override fun onStartImpl() {
        postLoadOnMainThread()
    }

    override val creativeIdentifier: String?
        get() = nativeLoader?.responseId

    override val nativeSdkVersion: String
        get() = "22.0.0"

    override fun onAdLoaded() {
        // The view is null when no loader exists or the loader holds no ad.
        view = nativeLoader?.createNativeView(context, adSize)

        if (view == null) {
            onAdFailedToLoad("Ad not found", 0)
        } else {
            super.onAdLoaded()
        }
    }
}
