/*
 * Loads a Pangle banner for the slot and hands the loaded ad to the bidding code through
 * PangleBidAgent. The banner size comes from the inherited sizeIndex. Load results come back
 * through this class's own listener callbacks, which either store the ad and report success or
 * pass the error to reportError. On dispose the ad is passed to postTarget, and onTargetReady
 * destroys it when it arrives as a PAGBannerAd.
 */
package com.cleversolutions.adapters.pangle

import android.view.View
import com.bytedance.sdk.openadsdk.api.PAGClientBidding
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.cleversolutions.ads.mediation.BannerAgent

class PangleBannerAgent(private val slotId: String) : BannerAgent(), PAGBannerAdLoadListener,
    PAGBannerAdInteractionListener, PangleBidAgent {
    private var bannerAd: PAGBannerAd? = null

    override fun onStartImpl() {
        // A sizeIndex of 1 picks 728x90 and 2 picks 300x250; any other value, including 0, falls
        // back to 320x50.
        val size = when (sizeIndex) {
            1 -> PAGBannerSize.BANNER_W_728_H_90
            2 -> PAGBannerSize.BANNER_W_300_H_250
            else -> PAGBannerSize.BANNER_W_320_H_50
        }
        val request = PAGBannerRequest(size)
        PAGBannerAd.loadAd(slotId, request, this)
    }

    override val view: View? get() = bannerAd?.bannerView

    override val ad: PangleAd?
        get() = bannerAd
    override val bidding: PAGClientBidding?
        get() = bannerAd
    override val tagId: String?
        get() = bannerAd?.mediaExtraInfo?.get("tag_id") as? String
    override val nativeSdkVersion: String
        get() = PAGSdk.getSDKVersion()

    override fun onAdLoaded(ad: PAGBannerAd?) {
        // A success callback with no ad instance is reported as a load failure, so the banner is
        // never marked loaded without an object to show.
        if (ad == null) {
            reportLostInstance(this)
            return
        }
        ad.setAdInteractionListener(this)
        bannerAd = ad
        onAdLoaded()
    }

    override fun onAdShowed() {}
    override fun onAdDismissed() {}

    override fun onError(code: Int, message: String?) {
        reportError(this, code, message)
    }

    override fun dispose() {
        super.dispose()
        // The field is cleared only after the ad has been handed to postTarget, so the instance
        // can still be destroyed in onTargetReady.
        postTarget(bannerAd)
        bannerAd = null
    }

    override fun onTargetReady(target: Any) {
        super.onTargetReady(target)
        if (target is PAGBannerAd) {
            target.destroy()
        }
    }
}
