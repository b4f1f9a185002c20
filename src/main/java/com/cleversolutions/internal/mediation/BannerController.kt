package com.cleversolutions.internal.mediation

import android.view.View
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.BannerAgent
import com.cleversolutions.basement.CancellableTask
import com.cleversolutions.basement.Dispatcher
import com.cleversolutions.internal.AdConfigData
import com.cleversolutions.internal.content.BannerContent
import com.cleversolutions.internal.impl.CASBannerInternal
import com.cleversolutions.internal.lastpagead.LastPageNativeAd
import java.lang.ref.WeakReference

/**
 * Loads banners of one size and shows the ready one in the newest banner container, replacing it
 * after the banner refresh interval. Without a banner the last page banner is shown.
 */
internal class BannerController(
    type: AdType,
    settings: AdConfigData,
    weights: FloatArray,
    size: AdSize
) : MediationController(type, settings, weights, size) {

    private var container: WeakReference<CASBannerInternal>? = null
    private var refreshTask: CancellableTask? = null

    override fun updateSettings(settings: AdConfigData, weights: FloatArray): BannerController {
        super.updateSettings(settings, weights)
        return this
    }

    /**
     * Shows the ready banner in [container], or loads one and shows it when it is ready.
     */
    fun show(container: CASBannerInternal, content: BannerContent?) {
        this.container = WeakReference(container)
        if (!container.canShow) return
        val agent = takeReadyAgent()
        if (agent != null) attach(container, agent, content)
        else if (!isLoading) load()
    }

    /**
     * The refresh interval passed: the container gets a newly loaded banner.
     */
    fun updateSize(size: AdSize) {
        container?.get()?.takeIf { it.manager != null }?.let { show(it, it.content) }
    }

    override fun onLoadResult(error: String?) {
        val container = container?.get()?.takeIf { it.canShow } ?: return
        val agent = takeReadyAgent()
        if (agent != null) {
            attach(container, agent, container.content)
        } else if (container.content == null) {
            val page = manager?.lastPageContent ?: return
            Dispatcher.runOnMainThread {
                attach(container, LastPageNativeAd(container.context, page, waterfall), null)
            }
        } else {
            scheduleRefresh()
        }
    }

    /** A destroyed or hidden container gets no banner. */
    private val CASBannerInternal.canShow: Boolean
        get() = manager != null && visibility == View.VISIBLE

    /**
     * A shown banner leaves the waterfall, whose slot loads a new agent next time, or its bid
     * unit, whose spent bid is cleared so the next load bids again; the content that shows it owns
     * it from then on.
     */
    private fun takeReadyAgent(): BannerAgent? {
        val agent = findReadyAgent() as? BannerAgent ?: return null
        val units = waterfall.units
        val index = units.indexOf(agent)
        if (index >= 0) units[index] = PriceUnit(agent.networkInfo, agent.revenue)
        else onAgentClosed(agent, 1)
        return agent
    }

    private fun attach(container: CASBannerInternal, agent: BannerAgent, current: BannerContent?) {
        val next = if (current?.adAgent === agent) current else BannerContent(agent, this)
        next.callback = container.adListener
        next.setAgentListener(null)
        Dispatcher.runOnMainThread {
            val old = container.content
            if (container.canShow && next.attachBannerView(container)) {
                container.content = next
                if (old !== next) old?.destroy()
                Dispatcher.post { next.onImpressionComplete() }
            } else if (next !== old) {
                next.destroy()
            }
            Dispatcher.post { scheduleRefresh() }
        }
    }

    private fun scheduleRefresh() {
        refreshTask?.cancel()
        val seconds = CAS.provider.bannerRefreshInterval
        val size = adSize ?: return
        if (seconds > 0) refreshTask = Dispatcher.postDelayed(seconds * 1000L) {
            manager?.refreshBanner(size)
        }
    }
}
