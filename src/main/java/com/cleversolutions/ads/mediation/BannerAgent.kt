package com.cleversolutions.ads.mediation

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdSize
import com.cleversolutions.internal.mediation.MediationHost
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Agent class for handle Banners Ad Creative.
 * Should contain an instance of the created Ad View.
 */
abstract class BannerAgent() : AdAgent() {

    /**
     * Is used to identify which class size was applied to this agent:
     * 0 - Banner, 1 - Leaderboard, 2 - Medium Rectangle, -1 - any other size.
     */
    var sizeIndex: Int = -1
        /**
         * Only setAdSize writes this, so it always matches the base size of adSize.
         */
        private set
    private var _adSize: AdSize = AdSize.BANNER

    /**
     * The ref to an instance of ad view.
     */
    abstract val view: View?
    /**
     * The AdSize that will be used to load the agent.
     * Can be changed.
     */
    val adSize: AdSize
        get() = _adSize

    /**
     * Atomic so a shown mark set on one thread is seen by others; written through setShown.
     */
    val shownFlag = AtomicBoolean(false)
    private var enabled = true

    /**
     * Passing false creates the agent disabled; the primary constructor starts enabled.
     */
    constructor(enable: Boolean) : this() {
        enabled = enable
    }

    /**
     * Set Ad Size that required to load.
     * The size index is taken from the base size of the value.
     */
    fun setAdSize(value: AdSize) {
        _adSize = value
        // Matching on baseSize means any size derived from a standard base still gets that base's
        // index.
        sizeIndex = when (value.baseSize) {
            AdSize.BANNER -> 0
            AdSize.LEADERBOARD -> 1
            AdSize.MEDIUM_RECTANGLE -> 2
            else -> -1
        }
    }

    /**
     * Final so the size from manager settings is always applied after base setup; with no settings
     * the current size (BANNER by default) stays.
     */
    final override fun setup(
        manager: MediationHost,
        dataCPM: Double,
        networkInfo: MediationAdInfo
    ) {
        super.setup(manager, dataCPM, networkInfo)
        manager.adSize?.let {
            setAdSize(it)
        }
    }

    @WorkerThread
    open fun onBackgroundReady() {
    }

    @MainThread
    open fun onMainReady() {
    }

    @MainThread
    override fun onTargetReady(target: Any) {
        // Detaches the agent's view from the parent of the target view
        val targetView = target as? View ?: return
        // Nothing is detached unless the target view sits inside a ViewGroup.
        val parent = targetView.parent
        if (parent is ViewGroup) {
            parent.removeView(view)
            logInfo("View removed from parent on Destroy")
        }
    }

    /**
     * Generate simple ViewGroup.LayoutParams with correct size for this agent.
     */
    fun createLayoutParams(): ViewGroup.LayoutParams {
        val context = this.context
        val size = adSize
        // Heights above 250 are capped at the medium rectangle height; e.g. a 300-high size gets
        // 250's pixel height. Width is never capped.
        return ViewGroup.LayoutParams(
            size.getWidthPx(context),
            if (size.height > AdSize.MEDIUM_RECTANGLE.height) AdSize.MEDIUM_RECTANGLE.getHeightPx(context) else size.getHeightPx(context)
        )
    }

    /**
     * Generate simple RelativeLayout.LayoutParams with correct size for this agent.
     */
    @Suppress("DEPRECATION")
    fun createRelativeLayoutParams(): RelativeLayout.LayoutParams {
        var size: AdSize? = null
        val context = this.context
        // A known index lays out at the standard base size, not the exact adSize; index -1 falls
        // back to adSize below.
        when (sizeIndex) {
            0 -> {
                size = AdSize.BANNER
            }
            1 -> {
                size = AdSize.LEADERBOARD
            }
            2 -> {
                size = AdSize.MEDIUM_RECTANGLE
            }
        }
        size = size ?: adSize
        return RelativeLayout.LayoutParams(size.getWidthPx(context), size.getHeightPx(context))
    }

    override fun showInternal() {
    }

    @MainThread
    open fun loadAd() {
        // Does nothing unless a subclass overrides loadAd or showInternal.
        showInternal()
    }

    override fun onDelayedDismiss() {
    }

    override fun onAdShown() {
    }

    final override fun postShowFailure(error: String) {
        // Final so a show failure is always reported as a load failure, with code 0 and -1f.
        onAdFailedToLoad(error, 0, -1f)
    }

    fun setShown(value: Boolean) {
        shownFlag.set(value)
    }

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * Ready when the base agent is ready and the ad view exists.
     */
    @WorkerThread
    override fun isReady(): Boolean {
        // An agent without a view is never ready, whatever the base state says.
        return super.isReady() && view != null
    }
}
