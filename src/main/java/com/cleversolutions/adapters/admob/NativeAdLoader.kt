/*
 * Loads one Google native ad and turns it into a displayable view. loadAd registers this object as
 * both the native-ad listener and the ad listener. onNativeAdLoaded stores the ad and posts this
 * Runnable through Dispatcher with state 2, so run() calls agent.onAdLoaded, and that agent then
 * calls createNativeView. scheduleDestroy posts the same Runnable with state 1 to destroy the ad.
 * The two posts share one state field, and run() resets it to 0 after each pass, so only the value
 * set last before run executes is acted on.
 */
package com.cleversolutions.adapters.admob

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.nativead.NativeAdView2
import com.cleversolutions.basement.Dispatcher
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

internal class NativeAdLoader(private val agent: AdAgent) : AdListener(), NativeAd.OnNativeAdLoadedListener,
    OnPaidEventListener, Runnable {

    private var nativeAd: NativeAd? = null
    private var adView: View? = null

    // Pending action for run(): 1 - destroy the ad, 2 - report the loaded ad
    private var state = 0

    @MainThread
    fun loadAd(adUnit: String, request: AdRequest, options: NativeAdOptions): NativeAdLoader {
        AdLoader.Builder(agent.context, adUnit)
            .withNativeAdOptions(options)
            .forNativeAd(this)
            .withAdListener(this)
            .build()
            .loadAd(request)
        return this
    }

    @MainThread
    fun createNativeView(context: Context, size: AdSize): NativeAdView? {
        // Returns null when no ad has loaded or after a destroy has run. NativeAgent then reports
        // "Ad not found".
        val nativeAd = nativeAd ?: return null
        // The paid listener is attached here, not at load time, so revenue is reported only for
        // ads that received a view.
        nativeAd.setOnPaidEventListener(this)
        val contentView = NativeAdView2(context)
        contentView.bind(NativeAdWrapper(nativeAd), size)
        // AdSize converts to pixels for the given context, so the content view takes the full slot
        // size.
        contentView.layoutParams = ViewGroup.LayoutParams(size.getWidthPx(context), size.getHeightPx(context))
        adView = contentView

        val adContainer = NativeAdView(context)
        // The layout params are copied so the Google container and the content view share the same
        // width and height.
        adContainer.layoutParams = ViewGroup.LayoutParams(contentView.layoutParams)

        // Each asset view built by NativeAdView2 is registered on the Google container. Assets the
        // layout lacks are skipped and left unset.
        if (contentView.headlineView != null) {
            adContainer.headlineView = contentView.headlineView
        }
        if (contentView.bodyView != null) {
            adContainer.bodyView = contentView.bodyView
        }
        if (contentView.mediaView != null) {
            // The cast requires that NativeAdView2's mediaView is a Google MediaView. Any other
            // type throws ClassCastException.
            adContainer.mediaView = contentView.mediaView as MediaView
        }
        if (contentView.callToActionView != null) {
            adContainer.callToActionView = contentView.callToActionView
        }
        if (contentView.iconView != null) {
            adContainer.iconView = contentView.iconView
        }
        if (contentView.advertiserView != null) {
            adContainer.advertiserView = contentView.advertiserView
        }
        if (contentView.storeView != null) {
            adContainer.storeView = contentView.storeView
        }
        if (contentView.priceView != null) {
            adContainer.priceView = contentView.priceView
        }
        if (contentView.starRatingView != null) {
            adContainer.starRatingView = contentView.starRatingView
        }

        // The ad is attached only after every asset view has been assigned to the container.
        adContainer.setNativeAd(nativeAd)
        // The content view becomes the container's child, and the caller receives the container.
        adContainer.addView(contentView, contentView.layoutParams)
        return adContainer
    }

    @WorkerThread
    fun scheduleDestroy() {
        // The state is set before posting so that run() sees the destroy request.
        state = 1
        Dispatcher.post(this)
    }

    val responseId: String?
        get() = nativeAd?.responseInfo?.responseId

    override fun onAdClicked() {
        agent.onAdClicked()
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        reportLoadError(agent, error)
    }

    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        // The ad is stored before the post, so that createNativeView finds it when the agent
        // reacts to onAdLoaded.
        this.nativeAd = nativeAd
        state = 2
        Dispatcher.post(this)
    }

    override fun onPaidEvent(value: AdValue) {
        reportPaidEvent(agent, value)
    }

    override fun run() {
        when (state) {
            1 -> {
                nativeAd?.destroy()
                nativeAd = null
                adView = null
            }
            2 -> agent.onAdLoaded()
        }
        // The reset makes a repeated run with no new request do nothing.
        state = 0
    }
}
