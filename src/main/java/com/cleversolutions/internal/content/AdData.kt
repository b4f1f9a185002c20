/*
 * Fixed copy of an ad's details taken at report time, with revenue scaled by the tracker's revenue
 * factor. reportRevenue adds that revenue to the running total and logs the impression.
 */
package com.cleversolutions.internal.content

import android.content.Context
import com.cleversolutions.ads.AdInfo2
import com.cleversolutions.ads.bidding.ErrorLogger.logError
import com.cleversolutions.ads.bidding.StringConcat.concat
import com.cleversolutions.internal.services.CasManager

internal class AdData(
    ad: AdInfo2,
    rawRevenue: Double,
    priceAccuracy: Int
) : AdInfo2 {

    private val priceAccuracy = priceAccuracy
    override val adType = ad.adType
    override val name = ad.name
    override val unitId = ad.unitId
    override val priority = ad.priority
    override val description = ad.description
    override val version = ad.version
    override val impressionDepth = ad.impressionDepth
    private val placementId = ad.getPlacementId()
    private val sourceName = ad.getSourceName()
    private val adId = ad.getAdId()
    /**
     * The stored CPM is the per-impression value times 1000, so rawRevenue 0.0025 becomes 2.5
     * again.
     */
    private val cpm = rawRevenue * 1000.0
    private val rank = ad.getRank()
    /**
     * Accuracy 2 forces zero revenue. Otherwise the factored value is rounded to six decimals:
     * factor 1.0 and 0.00123456789 give rint(1234.56789)/1E6 = 0.001235.
     */
    override val revenue: Double =
        if (getPriceAccuracy() == 2) 0.0 else Math.rint(CasManager.instance.analyticsTracker.getRevenueFactor() * rawRevenue * 1E6) / 1E6
    override val price = ad.price
    /**
     * If getCreativeId throws, the error is logged and the creative id is left null.
     */
    private val creativeId = try {
        ad.getCreativeId()
    } catch (t: Throwable) {
        logError(t, concat("[${ad.getPlacementId()}] Get creative ID failed", ": "), "CAS", t)
        null
    }
    private val statusLabel: String = ""
    private val statusDetail: String = ""

    fun reportRevenue(context: Context?) {
        // Nothing is reported in test mode, for an empty placement id, or for the LastPage
        // placement. A null context skips only the revenue total, not the impression log.
        if (!(CasManager.testMode != true && placementId.isNotEmpty()) || placementId == "LastPage") return
        if (context != null) {
            CasManager.addRevenue(context, revenue)
        }
        CasManager.analyticsTracker.logImpression(this)
    }

    override fun getAdId(): String? = adId

    override fun getPriceAccuracy(): Int = priceAccuracy

    override fun getCreativeId(): String? = creativeId

    override fun getPlacementId(): String = placementId

    override fun getSourceName(): String = sourceName

    override fun getCpm(): Double = cpm

    override fun isValid(): Boolean = true

    override fun getRank(): Int = rank
}
