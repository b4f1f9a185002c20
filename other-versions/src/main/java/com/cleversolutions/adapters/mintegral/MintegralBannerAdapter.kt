/*
 * Wraps a Mintegral MBBannerView in the j_2 base. f0 builds and configures the view, stores it,
 * then starts a bid load. The BannerAdListener callbacks are passed on as onAdLoaded, b0,
 * onAdClicked and B0. The stored view is the shared state: x0 and h read it, and K hands it to J
 * before clearing it.
 */
package com.cleversolutions.adapters.mintegral

import android.view.View
import android.view.ViewGroup
import com.cleversolutions.ads.mediation.j_2
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

internal class MintegralBannerAdapter(
    private val ids: MBridgeIds,
    private val mbSize: BannerSize
) : j_2(), BannerAdListener {

    private var bannerView: MBBannerView? = null

    override fun x0(): MBBannerView? = bannerView

    fun setBannerView(view: MBBannerView?) {
        bannerView = view
    }

    override fun K() {
        super.K()
        // J receives the view before setBannerView(null) clears it; reversing the two lines would
        // pass null to J.
        J(x0())
        setBannerView(null)
    }

    /* - Ad Loading - */

    override fun e0(target: Any) {
        super.e0(target)
        // Only MBBannerView targets are released; any other object is left alone after super.e0.
        if (target is MBBannerView) {
            target.release()
        }
    }

    override fun f0() {
        val context = O()
        val view = MBBannerView(context)
        view.visibility = View.GONE
        view.init(mbSize, ids.placementId, ids.unitId)
        view.setRefreshTime(0)
        view.setAllowShowCloseBtn(false)
        view.setBannerAdListener(this)
        // The pixel size is the BannerSize in dp times the screen density. For example, 320x50 at
        // density 2.0 gives 640x100, and toInt drops any fraction.
        val scale = context.resources.displayMetrics.density
        view.layoutParams = ViewGroup.LayoutParams(
            (mbSize.width * scale).toInt(), (mbSize.height * scale).toInt()
        )
        // The view is stored before loadFromBid, so x0 and h already see it if a listener callback
        // arrives during the load.
        setBannerView(view)
        view.loadFromBid(ids.bidToken)
    }

    /* - Ad Showing - */

    override fun g0() {
        h0()
    }

    override fun h(): String? {
        return bannerView?.requestId
    }

    override fun o(): String = "MAL_16.4.31"

    /* - Banner Listener Impl - */

    override fun onLoadSuccessed(mBridgeIds: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onLoadFailed(mBridgeIds: MBridgeIds?, errorMsg: String?) {
        // errorMsg, which may be null, goes through MintegralErrorMapper, and the two fields of
        // its result are passed to b0.
        val error = MintegralErrorMapper.mapError(errorMsg)
        b0(error.b(), error.a())
    }

    override fun onLogImpression(mBridgeIds: MBridgeIds?) {
    }

    override fun onClick(mBridgeIds: MBridgeIds?) {
        onAdClicked()
    }

    override fun showFullScreen(mBridgeIds: MBridgeIds?) {
        B0(true)
    }

    override fun closeFullScreen(mBridgeIds: MBridgeIds?) {
        B0(false)
    }

    override fun onLeaveApp(mBridgeIds: MBridgeIds?) {
    }

    override fun onCloseBanner(mBridgeIds: MBridgeIds?) {
    }
}
