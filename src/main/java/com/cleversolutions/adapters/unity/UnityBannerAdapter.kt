/*
 * Wraps a Unity Ads BannerView as a BannerAgent. onStartImpl defers to loadOnMainThread, which
 * builds a view sized from adSize, registers this adapter as its listener and loads it. Banner
 * callbacks map to onAdLoaded, onAdClicked or onAdFailedToLoad. On both dispose and a load
 * failure, the view is handed to postTarget and then cleared, and onTargetReady destroys it when
 * it arrives as a BannerView.
 */
package com.cleversolutions.adapters.unity

import com.cleversolutions.ads.mediation.BannerAgent
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorCode
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize

class UnityBannerAdapter(
    private val placement: String
) : BannerAgent(), BannerView.IListener {

    override fun dispose() {
        super.dispose()
        // The view goes to postTarget before the field is cleared, so the old BannerView still
        // reaches onTargetReady to be destroyed.
        postTarget(view)
        view = null
    }

    override fun onTargetReady(target: Any) {
        super.onTargetReady(target)
        (target as? BannerView)?.destroy()
    }

    override fun loadOnMainThread() {
        BannerView(
            activity, placement, UnityBannerSize(adSize.width, adSize.height)
        ).apply {
            // The field is set before load() is called, so a failure callback can find and release
            // this view.
            view = this
            listener = this@UnityBannerAdapter
            load()
        }
    }

    override fun onBannerClick(banner: BannerView?) {
        onAdClicked()
    }

    override fun onBannerLeftApplication(banner: BannerView?) {
    }

    override fun onBannerLoaded(banner: BannerView?) {
        onAdLoaded()
    }

    override fun onBannerFailedToLoad(banner: BannerView?, errorInfo: BannerErrorInfo?) {
        // A failed view is released the same way as in dispose, before the failure is reported.
        postTarget(view)
        view = null
        when {
            errorInfo == null ->
                onAdFailedToLoad("Unknown error", 0)
            // NO_FILL is compared by identity, which holds for enum constants, and maps to code 3.
            // Every other error passes its message with code 0.
            errorInfo.errorCode === BannerErrorCode.NO_FILL ->
                onAdFailedToLoad("No Fill", 3)
            else ->
                onAdFailedToLoad(errorInfo.errorMessage, 0)
        }
    }

    // region BannerAgent methods
    override var view: BannerView? = null
    override val nativeSdkVersion: String
        get() = UnityAds.getVersion()

    override val creativeIdentifier: String?
        get() = placement

    override fun onStartImpl() {
        // Loading starts from loadOnMainThread, not here.
        postLoadOnMainThread()
    }
    // endregion
}
