package com.cleversolutions.internal.impl

import android.content.Context
import android.widget.FrameLayout
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsManager

/**
 * The view that holds the banner ad of one size.
 */
open class CASBannerInternal(
    context: Context,
    val size: AdSize,
    var manager: AdsManager?
) : FrameLayout(context) {

    /**
     * The banner view could not be attached: the container stays empty.
     */
    open fun onAttachFailed() {
        removeAllViews()
    }
}
