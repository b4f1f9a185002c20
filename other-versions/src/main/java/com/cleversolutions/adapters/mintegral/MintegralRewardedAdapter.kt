package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.i
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

/**
 * Rewarded video loaded and shown by bid token. The handler exists only between f0 and reset.
 */
internal class MintegralRewardedAdapter(
    private val ids: MBridgeIds
) : i(), RewardVideoListener {

    private var handler: MBBidRewardVideoHandler? = null

    override fun K() {
        super.K()
        // The listener is detached before the handler is dropped, so it sends no more callbacks to
        // this adapter.
        handler?.setRewardVideoListener(null)
        handler = null
    }

    /* - Ad Loading - */

    override fun U(): Boolean = false

    override fun f0() {
        val handler = MBBidRewardVideoHandler(O(), ids.placementId, ids.unitId)
        handler.setRewardVideoListener(this)
        if (M().o()) handler.playVideoMute(1)
        handler.loadFromBid(ids.bidToken)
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
        // Also requires a handler, so after reset this is false whatever the superclass says.
        return super.q() && handler != null
    }

    override fun m0() {
        val bidHandler = handler
        // showFromBid is called only when the bid is ready. Otherwise the show fails immediately
        // with a fixed message.
        if (bidHandler != null && bidHandler.isBidReady) bidHandler.showFromBid()
        else n0("Ad not ready")
    }

    override fun o(): String = "MAL_16.4.31"

    /* - Reward Listener Impl - */

    override fun onVideoLoadSuccess(mBridgeIds: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onVideoLoadFail(mBridgeIds: MBridgeIds?, errorMsg: String?) {
        val error = MintegralErrorMapper.mapError(errorMsg)
        b0(error.b(), error.a())
    }

    override fun onLoadSuccess(mBridgeIds: MBridgeIds?) {
    }

    override fun onShowFail(mBridgeIds: MBridgeIds?, errorMsg: String?) {
        // A null message still fails the show.
        n0(errorMsg ?: "Internal")
    }

    override fun onVideoComplete(mBridgeIds: MBridgeIds?) {
    }

    override fun onAdShow(mBridgeIds: MBridgeIds?) {
        onAdShown()
    }

    override fun onAdClose(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo) {
        // Z runs only for a completed view, and always before Y.
        if (rewardInfo.isCompleteView) Z()
        Y()
    }

    override fun onVideoAdClicked(mBridgeIds: MBridgeIds?) {
        onAdClicked()
    }

    override fun onEndcardShow(mBridgeIds: MBridgeIds?) {
    }
}
