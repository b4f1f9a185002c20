/*
 * Loads and plays a Vungle full-screen ad through the static Vungle API, with this adapter acting
 * as both the load and the play callback. onStartImpl reports loaded at once when Vungle.canPlayAd
 * already holds, and otherwise calls Vungle.loadAd. The load, error, start, single-argument end,
 * reward and click callbacks act only when their id equals the placement. They map to onAdLoaded,
 * VungleErrorMapper, onAdShown, onDelayedDismiss, onAdCompleted and onAdClicked.
 */
package com.cleversolutions.adapters.vungle

import com.cleversolutions.ads.mediation.AdAgent
import com.vungle.warren.AdConfig
import com.vungle.warren.Vungle
import com.vungle.warren.a0_2
import com.vungle.warren.error.VungleException
import com.vungle.warren.t_2

class VungleInterstitialAdapter(
    private val placement: String,
    private val adMarkup: String?
) : AdAgent(), t_2, a0_2 {

    /**
     * Starts as the placement id and is overwritten by the creativeId callback, which has no
     * placement check.
     */
    private var creativeId: String? = placement

    override fun onStartImpl() {
        if (Vungle.canPlayAd(placement, adMarkup)) {
            onAdLoaded()
        } else {
            Vungle.loadAd(placement, adMarkup, AdConfig(), this)
        }
    }

    override fun showInternal() {
        // Readiness is checked again at show time. A failed check posts "Ad not ready" instead of
        // calling playAd, and settings.isMuteAd is passed to config.d before playing.
        if (Vungle.canPlayAd(placement, adMarkup)) {
            val config = AdConfig()
            config.d(settings.isMuteAd)
            Vungle.playAd(placement, adMarkup, config, this)
        } else {
            postShowFailure("Ad not ready")
        }
    }

    fun setCreativeId(creativeId: String?) {
        this.creativeId = creativeId
    }

    // region Load Callbacks
    override fun creativeId(id: String?) {
        setCreativeId(id)
    }

    override fun onAdLoad(id: String?) {
        if (id == placement) {
            onAdLoaded()
        }
    }

    override fun onError(id: String?, error: VungleException?) {
        if (id == placement) {
            VungleErrorMapper.reportError(this, error)
        }
    }

    override fun onAdStart(id: String?) {
        if (id == placement) {
            onAdShown()
        }
    }

    override fun onAdEnd(id: String?) {
        // The three-argument onAdEnd is empty, so dismissal is reported only from this form.
        if (id == placement) {
            onDelayedDismiss();
        }
    }

    override fun onAdEnd(id: String?, completed: Boolean, isCTAClicked: Boolean) {
    }

    override fun onAdRewarded(id: String?) {
        if (id == placement) {
            // onAdCompleted is tied to the reward callback, not to the end of the ad.
            onAdCompleted()
        }
    }

    override fun onAdLeftApplication(id: String?) {
    }

    override fun onAdViewed(id: String?) {
    }
    // endregion

    // region Show Callbacks
    override fun onAdClick(id: String?) {
        if (id == placement) {
            onAdClicked()
        }
    }
    // endregion

    // region AdAgent methods
    override val nativeSdkVersion: String
        get() = "6.12.1"

    override val creativeIdentifier: String?
        get() = creativeId
    // endregion
}
