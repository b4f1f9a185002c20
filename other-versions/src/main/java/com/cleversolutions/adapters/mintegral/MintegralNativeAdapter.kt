/*
 * Loads one Mintegral native campaign by bid token and exposes it as a
 * com.cleversolutions.ads.nativead.b view through x0. f0 builds an MBBidNativeHandler asking for
 * one ad. onAdLoaded then keeps the first campaign, wraps it in MintegralNativeAd, fills a new b
 * view, registers that view's clickable views with the handler and calls onAdLoaded. K tears the
 * handler, view and campaign down, unregistering the views before bidRelease.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.j_2
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.Frame
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.NativeListener
import com.mbridge.msdk.out.OnMBMediaViewListener

class MintegralNativeAdapter(
    private val ids: MBridgeIds
) : j_2(), NativeListener.NativeAdListener, OnMBMediaViewListener {

    private var campaign: Campaign? = null
    private var nativeHandler: MBBidNativeHandler? = null

    private var nativeAd: com.cleversolutions.ads.nativead.b? = null

    override fun x0(): com.cleversolutions.ads.nativead.b? = nativeAd

    fun setNativeAd(view: com.cleversolutions.ads.nativead.b?) {
        nativeAd = view
    }

    override fun K() {
        super.K()
        // Inside run, nativeHandler is nulled first, while the block keeps working on the captured
        // handler. x0() here still resolves to this adapter's view.
        nativeHandler?.run {
            nativeHandler = null
            setAdListener(null)
            x0()?.let {
                unregisterView(it, it.clickableViews, campaign)
            }
            bidRelease()
        }
        setNativeAd(null)
        campaign = null
    }

    /* - Ad Loading - */

    override fun f0() {
        val properties = MBBidNativeHandler.getNativeProperties(ids.placementId, ids.unitId)
        properties["ad_num"] = 1
        // videoSupport is true only when v0().c() is above 120, so 121 gives true and 120 gives
        // false. onAdLoaded repeats the same test for hasVideo, so the two must change together.
        properties["videoSupport"] = v0().c() > 120

        // The handler gets the application context of O(), not O() itself.
        val bidHandler = MBBidNativeHandler(properties, O().applicationContext)
        bidHandler.setAdListener(this)
        bidHandler.bidLoad(ids.bidToken)
        nativeHandler = bidHandler
    }

    /* - Ad Showing - */

    override fun g0() {
        h0()
    }

    override fun h(): String? {
        return campaign?.id
    }

    override fun o(): String = "MAL_16.4.31"

    /* - NativeListener Impl - */

    override fun onAdLoaded(list: MutableList<Campaign>?, i: Int) {
        // A null or empty list ends the load with a0(3); otherwise only the first campaign is used
        // and any others are ignored.
        if (list.isNullOrEmpty()) {
            a0(3)
            return
        }
        val context = O()
        val campaign = list[0]
        this.campaign = campaign

        W("Additional Native info: " +
                    "\n drawable=${campaign.bigDrawable != null}" +
                    "\n url=${campaign.imageUrl}" +
                    "\n ratingNumber=${campaign.numberRating}")

        val adData = MintegralNativeAd(
            ad = campaign,
            context = context,
            hasVideo = v0().c() > 120,
            listener = this
        )

        val nativeAd = com.cleversolutions.ads.nativead.b(context)
        nativeAd.b(adData, v0())

        // registerView gets null for the view and only the clickable views of the filled nativeAd,
        // and this happens before setNativeAd publishes the view.
        nativeHandler?.registerView(null, nativeAd.clickableViews, campaign)
        setNativeAd(nativeAd)
        onAdLoaded()
    }

    override fun onAdLoadError(message: String?) {
        val error = MintegralErrorMapper.mapError(message)
        b0(error.b(), error.a())
    }

    override fun onAdFramesLoaded(list: MutableList<Frame>?) {
    }

    override fun onAdClick(campaign: Campaign?) {
        onAdClicked()
    }

    override fun onStartRedirection(campaign: Campaign?, message: String?) {
    }

    override fun onFinishRedirection(campaign: Campaign?, message: String?) {
    }

    override fun onRedirectionFailed(campaign: Campaign?, message: String?) {
    }

    override fun onVideoAdClicked(campaign: Campaign?) {
        onAdClicked()
    }

    override fun onVideoStart() {
    }

    override fun onLoggingImpression(i: Int) {
        // p() is divided by 1000 before d0, so 2500 becomes 2.5; the argument i is not used.
        d0(p() / 1000.0, 1)
    }

    /* - OnMBMediaViewListener Impl - */

    override fun onEnterFullscreen() {
    }

    override fun onExitFullscreen() {
    }
}
