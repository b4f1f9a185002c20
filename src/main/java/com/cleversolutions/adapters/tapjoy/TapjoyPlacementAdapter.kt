/*
 * Adapts a Tapjoy placement to the AdAgent lifecycle: onStartImpl checks the SDK connection, gets
 * the placement for the zone with this object as listener, and requests content. Tapjoy callbacks
 * then become onAdLoaded, onAdFailedToLoad, onAdShown, onAdClicked, onAdCompleted and
 * onDelayedDismiss calls. The placement field is shared by loading, showing and isReady, so
 * showInternal can show only after onStartImpl has stored a placement whose content is ready. The
 * purchase, reward and video-start callbacks are left empty.
 */
package com.cleversolutions.adapters.tapjoy

import com.cleversolutions.ads.mediation.AdAgent
import com.tapjoy.TJActionRequest
import com.tapjoy.TJError
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.TJPlacementVideoListener
import com.tapjoy.Tapjoy

class TapjoyPlacementAdapter(
    private val zone: String
) : AdAgent(), TJPlacementListener, TJPlacementVideoListener {

    private var placement: TJPlacement? = null

    override fun onStartImpl() {
        if (!Tapjoy.isConnected()) {
            onAdFailedToLoad("Not initialized", 0)
            return
        }
        // The current activity is handed to Tapjoy both before the placement lookup here and
        // before showContent in showInternal.
        Tapjoy.setActivity(activity)
        placement = Tapjoy.getPlacement(zone, this)
        // apply returns the placement itself, so the elvis branch with code 6 runs only when
        // getPlacement returned null. Otherwise the video listener is attached before
        // requestContent, so video callbacks from that request reach this adapter.
        placement?.apply {
            setVideoListener(this@TapjoyPlacementAdapter)
            requestContent()
        } ?: onAdFailedToLoad("Placement not found", 6)
    }

    override fun showInternal() {
        val placement = placement
        if (placement == null || !placement.isContentReady) {
            postShowFailure("Ad not ready")
        } else {
            Tapjoy.setActivity(activity)
            placement.showContent()
        }
    }

    override fun isReady(): Boolean {
        // A non-null placement is required on top of the base readiness, so the base state alone
        // cannot make this agent ready before a placement has been obtained.
        return super.isReady() && placement != null
    }

    override val nativeSdkVersion: String
        get() = Tapjoy.getVersion()

    // region Callback TJPlacementListener
    override fun onClick(placement: TJPlacement?) {
        onAdClicked()
    }

    override fun onContentDismiss(placement: TJPlacement?) {
        onDelayedDismiss()
    }

    override fun onContentReady(placement: TJPlacement?) {
        onAdLoaded()
    }

    override fun onContentShow(placement: TJPlacement?) {
        onAdShown()
    }

    override fun onPurchaseRequest(
        placement: TJPlacement?,
        request: TJActionRequest?,
        productId: String?
    ) {
    }

    override fun onRequestFailure(placement: TJPlacement?, error: TJError?) {
        // Error code 204 is reported as "No fill" with code 3. Any other non-null error passes its
        // own message with code 0, and a null error becomes "Unknown Error".
        if (error?.code == 204)
            onAdFailedToLoad("No fill", 3)
        else if (error != null)
            onAdFailedToLoad(error.message, 0)
        else
            onAdFailedToLoad("Unknown Error", 0)
    }

    override fun onRequestSuccess(placement: TJPlacement?) {
        // A successful request with no available content is still reported as no fill. When
        // content is available, loading completes later through onContentReady.
        if (this.placement?.isContentAvailable != true) {
            onAdFailedToLoad("No fill", 3)
        }
    }

    override fun onRewardRequest(
        placement: TJPlacement?,
        request: TJActionRequest?,
        itemId: String?,
        itemCount: Int
    ) {
    }
    // endregion

    // region Callback TJPlacementVideoListener
    override fun onVideoComplete(placement: TJPlacement?) {
        // Finishing the video calls onAdCompleted, separately from the dismiss in onContentDismiss.
        onAdCompleted()
    }

    override fun onVideoError(placement: TJPlacement?, message: String?) {
        // A video error becomes a show failure, with "Internal" used when Tapjoy supplies no
        // message.
        postShowFailure(message ?: "Internal")
    }

    override fun onVideoStart(placement: TJPlacement?) {
    }
    // endregion
}
