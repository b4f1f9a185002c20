/*
 * Loads a Vungle banner for one placement and shows it inside a FrameLayout that this adapter
 * creates and exposes as its view. loadOnMainThread asks Banners.loadBanner to fetch the ad.
 * onAdLoad then gets a VungleBanner from Banners.getBanner, registers this adapter in
 * VungleErrorMapper.bannerInstances, creates the container and reports onAdLoaded, and a later
 * loadAd attaches the banner to that container. The shared map holds one adapter per placement,
 * and a new load is refused with exception code 8 while the registered adapter has not reached
 * onBackgroundReady. dispose hands the banner to postTarget; onTargetReady unregisters this
 * adapter if it is the registered one and empties the container.
 */
package com.cleversolutions.adapters.vungle

import android.view.ViewGroup
import android.widget.FrameLayout
import com.cleversolutions.ads.mediation.BannerAgent
import com.vungle.warren.AdConfig
import com.vungle.warren.BannerAdConfig
import com.vungle.warren.Banners
import com.vungle.warren.VungleBanner
import com.vungle.warren.a0_2
import com.vungle.warren.error.VungleException
import com.vungle.warren.t_2
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class VungleBannerAdapter(
    private val placement: String,
    private val adMarkup: String?
) : BannerAgent(), t_2, a0_2 {

    private var container: FrameLayout? = null
    private var banner: VungleBanner? = null
    private var pendingAttach = false
    /**
     * Atomic flag that other adapters of the same placement read through the shared map. It is
     * false from registration in onAdLoad until onBackgroundReady sets it.
     */
    private val presenting = AtomicBoolean(false)
    /**
     * Starts as the placement id and is replaced by whatever the creativeId callback delivers,
     * including null.
     */
    private var creativeId: String? = placement

    private fun createBannerConfig(): BannerAdConfig {
        // sizeIndex 1 selects BANNER_LEADERBOARD and 2 selects VUNGLE_MREC. Every other value
        // falls back to BANNER.
        return BannerAdConfig(
            when (sizeIndex) {
                1 -> AdConfig.AdSize.BANNER_LEADERBOARD
                2 -> AdConfig.AdSize.VUNGLE_MREC
                else -> AdConfig.AdSize.BANNER
            }
        )
    }

    override fun loadAd() {
        super.loadAd()
        // Attach banner to container if ready and not attached yet
        val banner = banner
        // Attachment happens once per load: onAdLoad sets pendingAttach and this block clears it
        // after adding the banner. view is the container, which must still be set here because !!
        // throws on null.
        if (banner != null && pendingAttach) {
            val container = view!!
            banner.setAdVisibility(true)
            container.addView(banner)
            banner.p()
            pendingAttach = false
        }
    }

    override fun onTargetReady(target: Any) {
        // Release the banner only when this instance is the registered one
        if (VungleErrorMapper.bannerInstances[placement]?.get() === this) {
            VungleErrorMapper.bannerInstances[placement] = null
            if (target is VungleBanner) {
                target.l()
            }
        }
        // Clear container
        container?.removeAllViews()
        container = null
    }

    fun setContainer(container: FrameLayout?) {
        this.container = container
    }

    fun setCreativeId(creativeId: String?) {
        this.creativeId = creativeId
    }

    override fun onBackgroundReady() {
        presenting.set(true)
    }

    // region Load Callbacks
    override fun creativeId(id: String?) {
        setCreativeId(id)
    }

    override fun onAdLoad(id: String?) {
        if (id != placement) {
            // A callback for another placement is only logged and changes no state.
            return logError("Loaded wrong Ad format placement: $id")
        }

        // Release the banner of another instance that is already presented
        VungleErrorMapper.bannerInstances[placement]?.get()?.let {
            if (it.presenting.get()) {
                it.banner?.l() ?: logError("Banner is presented but instance is null")
                VungleErrorMapper.bannerInstances[placement] = null
            } else {
                VungleErrorMapper.reportError(this, VungleException(8))
                return
            }
        }

        // pendingAttach doubles as the success flag for getBanner. The VungleException path clears
        // it through onError, and the Throwable path clears it directly, so the block below runs
        // only when no exception occurred and a banner came back.
        pendingAttach = true
        var loadedBanner: VungleBanner? = null
        try {
            loadedBanner = Banners.getBanner(placement, adMarkup, createBannerConfig(), this)
        } catch (error: VungleException) {
            onError(placement, error)
        } catch (error: Throwable) {
            pendingAttach = false
            onAdFailedToLoad(error.toString(), 0)
        }
        if (loadedBanner != null && pendingAttach) {
            banner = loadedBanner
            loadedBanner.disableLifeCycleManagement(true)
            // The shared map holds this adapter only through a weak reference.
            VungleErrorMapper.bannerInstances[placement] = WeakReference(this)
            presenting.set(false)
            // Create container for banner view
            setContainer(FrameLayout(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            })
            onAdLoaded()
        }
    }

    override fun onError(id: String?, error: VungleException?) {
        // Errors for other placements are ignored. Otherwise the pending attachment is cancelled
        // and the exception is mapped through VungleErrorMapper.
        if (id != placement) return
        pendingAttach = false
        VungleErrorMapper.reportError(this, error)
    }

    override fun onAdStart(id: String?) {
    }

    override fun onAdEnd(id: String?) {
    }

    override fun onAdEnd(id: String?, completed: Boolean, isCTAClicked: Boolean) {
    }

    override fun onAdRewarded(id: String?) {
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
    override val view: FrameLayout?
        get() = container

    override val nativeSdkVersion: String
        get() = "6.12.1"

    override val creativeIdentifier: String?
        get() = creativeId

    override fun loadOnMainThread() {
        // The same code-8 refusal as in onAdLoad is applied before any request is sent, when the
        // registered adapter is not presenting.
        VungleErrorMapper.bannerInstances[placement]?.get()?.let {
            if (!it.presenting.get()) {
                VungleErrorMapper.reportError(this, VungleException(8))
                return
            }
        }
        Banners.loadBanner(placement, adMarkup, createBannerConfig(), this)
    }

    override fun onStartImpl() {
        postLoadOnMainThread()
    }

    override fun isReady(): Boolean {
        // Ready also requires a banner that was obtained in onAdLoad and has not yet been
        // disposed.
        return super.isReady() && banner != null
    }

    override fun dispose() {
        super.dispose()
        // The banner goes to postTarget before the field is cleared, so onTargetReady receives it.
        postTarget(banner)
        banner = null
        // container and resources need release in onTargetReady
    }
    // endregion
}
