package com.cleversolutions.internal.impl

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsManager
import com.cleversolutions.internal.content.BannerContent

/**
 * The view that holds the banner ad of one size: placed in a layout, it shows the manager's
 * banners and replaces them after the banner refresh interval.
 */
open class CASBannerInternal(
    context: Context,
    val size: AdSize,
    var manager: AdsManager?
) : FrameLayout(context) {

    /** Told when a banner is shown and clicked. */
    var adListener: AdCallback? = null

    internal var content: BannerContent? = null

    /**
     * Asks the manager for a banner for this view.
     */
    fun loadNextAd() {
        (manager as? ManagerImpl)?.showBanner(this, content)
    }

    /**
     * A hidden view shows nothing: its banner is hidden, and a banner is shown again once it is
     * visible.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (changedView !== this) return
        if (visibility != VISIBLE) content?.hideBannerView(this) else loadNextAd()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (content == null) loadNextAd()
    }

    /**
     * Removes the banner and releases its agent; the view shows no more ads.
     */
    fun destroy() {
        manager = null
        content?.destroy()
        content = null
        removeAllViews()
    }

    /**
     * The banner view could not be attached: the container stays empty.
     */
    open fun onAttachFailed() {
        removeAllViews()
    }
}
