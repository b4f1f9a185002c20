/*
 * Helpers shared by the IronSource adapters: banner size mapping, a shared weak banner-layout
 * reference, impression revenue reporting, and mapping of IronSource error codes onto AdAgent
 * failure calls.
 */
package com.cleversolutions.adapters.ironsource

import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.mediation.BannerAgent
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

internal fun BannerAgent.toBannerSize(): ISBannerSize {
    // sizeIndex 1 maps to LARGE and 2 to RECTANGLE; every other value, including 0 or an
    // unexpected index, maps to BANNER.
    return when (sizeIndex) {
        1 -> ISBannerSize.LARGE
        2 -> ISBannerSize.RECTANGLE
        else -> ISBannerSize.BANNER
    }
}

/**
 * The weak reference lets the stored layout still be garbage collected, and because the variable
 * is top-level, all agents share this one slot.
 */
internal var bannerLayoutRef: WeakReference<IronSourceBannerLayout>? = null

internal fun AdAgent.reportImpression(impression: ImpressionData, adInfo: AdInfo?) {
    // Impressions from other instances are ignored. A null revenue is reported as 0.0 with type 2.
    // Otherwise precision "BID" gives type 1 and any other precision gives 0, so revenue 0.004
    // with "BID" calls updateRevenue(0.004, 1).
    if (impression.instanceId == adInfo?.instanceId) {
        adInfo.let {
            val revenue = impression.revenue
            if (revenue == null) {
                updateRevenue(0.0, 2)
            } else {
                val type = if (impression.precision == "BID") 1 else 0
                updateRevenue(revenue, type)
            }
        }
    }
}

internal fun AdAgent.reportError(error: IronSourceError?) {
    // Each listed code group returns right after its own call, so only the else path reaches the
    // final onAdFailedToLoad. A null error gives the message "Null", and code 999 with message "X"
    // gives "X Code: 999".
    val message = when (error?.errorCode) {
        508, 600, 601, 602, 603, 607, 1010 -> {
            onAdFailedToLoad("Not initialized", 0, 10f)
            return
        }
        501, 502, 505, 506, 1020, 1021, 1029, 1031, 615, 616, 527 -> {
            onAdFailedToLoad(error.errorMessage, 6, 360f)
            return
        }
        606, 1158, 1058, 509, 1024, 1035, 510 -> {
            postAction(3)
            return
        }
        604 -> {
            onAdFailedToLoad("Frequency capped", 0, 10f)
            return
        }
        1057 -> {
            onAdFailedToLoad("Expired ads", 1001, 0f)
            return
        }
        520 -> {
            postAction(2)
            return
        }
        524, 526 -> {
            postAction(1004)
            return
        }
        else -> error?.run { "$errorMessage Code: $errorCode" } ?: "Null"
    }
    onAdFailedToLoad(message, 0)
}
