package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.BannerAgent
import com.cleversolutions.basement.Dispatcher
import com.cleversolutions.internal.AdConfigData
import com.cleversolutions.internal.content.BannerContent
import com.cleversolutions.internal.impl.CASBannerInternal
import com.cleversolutions.internal.lastpagead.LastPageNativeAd

/**
 * Loads banners of one size and shows the ready one in a banner container.
 */
internal class BannerController(
    type: AdType,
    settings: AdConfigData,
    weights: FloatArray,
    size: AdSize
) : MediationController(type, settings, weights, size) {

    override fun updateSettings(settings: AdConfigData, weights: FloatArray): BannerController {
        super.updateSettings(settings, weights)
        return this
    }

    /**
     * Shows the ready banner agent in [container], or the last page banner when none is ready.
     */
    fun show(container: CASBannerInternal, content: BannerContent?) {
        val agent = findReadyAgent() as? BannerAgent
            ?: manager?.lastPageContent?.let { LastPageNativeAd(container.context, it, waterfall) }
            ?: return
        val next = if (content?.adAgent === agent) content else BannerContent(agent, this)
        Dispatcher.runOnMainThread {
            if (next.attachBannerView(container) && next !== content) content?.destroy()
        }
    }

    fun updateSize(size: AdSize) {
        reset()
        loadNext()
    }
}
