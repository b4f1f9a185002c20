/*
 * Runs a Mintegral bid interstitial through the i base. f0 creates an MBBidNewInterstitialHandler,
 * subscribes this class, may mute it and loads from the bid token. m0 shows the ad only once the
 * bid is ready. NewInterstitialListener callbacks are passed on as onAdLoaded, b0, n0, onAdShown,
 * Y and onAdClicked. K detaches the listener and drops the handler.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.i
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class MintegralInterstitialAdapter(
    private val ids: MBridgeIds
) : i(), NewInterstitialListener {

    private var handler: MBBidNewInterstitialHandler? = null

    override fun K() {
        super.K()
        handler?.setInterstitialVideoListener(null)
        handler = null
    }

    /* - Ad Loading - */

    override fun f0() {
        val handler = MBBidNewInterstitialHandler(O(), ids.placementId, ids.unitId)
        handler.setInterstitialVideoListener(this)
        // Muting is requested only when M().o() returns true; otherwise no mute call is made.
        if (M().o()) handler.playVideoMute(1)
        handler.loadFromBid(ids.bidToken)
        // The field is set only after loadFromBid returns, so until then h returns null and q
        // returns false.
        this.handler = handler
    }

    /* - Ad Show - */

    override fun g0() {
        h0()
    }

    override fun h(): String? {
        return handler?.requestId
    }

    override fun q(): Boolean {
        return super.q() && handler != null
    }

    override fun m0() {
        // Copying the field to a local lets the null check and the isBidReady test apply to one
        // object. A missing or not-ready handler reports "Ad not ready" through n0.
        val bidHandler = handler
        if (bidHandler != null && bidHandler.isBidReady) bidHandler.showFromBid()
        else n0("Ad not ready")
    }

    override fun o(): String = "MAL_16.4.31"

    /* - Interstitial Listener Impl - */

    override fun onResourceLoadSuccess(mBridgeIds: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onResourceLoadFail(mBridgeIds: MBridgeIds?, errorMsg: String?) {
        val error = MintegralErrorMapper.mapError(errorMsg)
        b0(error.b(), error.a())
    }

    override fun onShowFail(mBridgeIds: MBridgeIds?, errorMsg: String?) {
        // A null errorMsg is replaced by "Internal" before it reaches n0.
        n0(errorMsg ?: "Internal")
    }

    override fun onVideoComplete(mBridgeIds: MBridgeIds?) {
    }

    override fun onAdShow(mBridgeIds: MBridgeIds?) {
        onAdShown()
    }

    override fun onAdClose(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {
        Y()
    }

    override fun onAdCloseWithNIReward(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {
    }

    override fun onAdClicked(mBridgeIds: MBridgeIds?) {
        onAdClicked()
    }

    override fun onEndcardShow(mBridgeIds: MBridgeIds?) {
    }

    override fun onLoadCampaignSuccess(mBridgeIds: MBridgeIds?) {
    }
}
