/*
 * Tracks at most one bid. startBid clears the previous one, records the unit as pending and starts
 * a 10 000 ms timer on the worker thread. It then marks the unit requested and calls onRequest
 * with a Request. The Request exposes the bidder, the floor and the context, and writes the JSON
 * sections of the bid request. accept tells whether an answer comes from the current unit,
 * compared by identity. The timer leaves pending set, so isActive stays true until cancel.
 */
package com.cleversolutions.internal.bidding

import android.content.Context
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BidMediation
import com.cleversolutions.ads.bidding.BiddingRequest
import com.cleversolutions.basement.CancellableTask
import com.cleversolutions.basement.Dispatcher
import com.cleversolutions.internal.services.CasManager
import org.json.JSONStringer

/**
 * Keeps one bid in flight and blocks the bidder when it has not answered in time.
 */
internal class RequestJob(private val context: Context) {

    private var pending: BidMediation? = null
    private var timer: CancellableTask? = null

    val isActive: Boolean
        get() = pending != null

    fun accept(unit: BidMediation): Boolean = pending === unit

    fun cancel() {
        timer?.cancel()
        timer = null
        pending = null
    }

    /**
     * The unit is pending before onRequest, which may answer at once.
     */
    fun startBid(unit: BidMediation, priceLimit: Double) {
        // Cancelling removes the old timer, so it cannot block the previous unit.
        cancel()
        pending = unit
        // The timer blocks only a unit that is still pending with state 2.
        timer = Dispatcher.postDelayed(BID_TIMEOUT) {
            if (pending === unit && unit.state == 2) unit.markBlocked()
        }
        // If markRequested or onRequest throws, the job is cleared and the caller gets the
        // exception.
        try {
            unit.markRequested()
            unit.onRequest(Request(context, unit, priceLimit))
        } catch (e: Throwable) {
            cancel()
            throw e
        }
    }

    private class Request(
        private val context: Context,
        private val unit: BidMediation,
        private val floor: Double
    ) : BiddingRequest {
        override fun getContext() = context
        override fun getBidderName() = unit.name
        override fun isBiddingEnabled() = CasManager.settings.isAllowed(unit.name)
        override fun getPrice() = floor
        override fun getAdUnitId() = unit.unitId

        /**
         * For unit "u1" and floor 0.5 this writes
         * "imp":[{"id":"u1","bidfloor":0.5,"bidfloorcur":"USD"}]. Each writer adds a key to an
         * object the caller has opened.
         */
        override fun writeAdUnitInfo(json: JSONStringer): JSONStringer = json.key("imp").array().`object`()
            .key("id").value(unit.unitId).key("bidfloor").value(floor).key("bidfloorcur").value("USD")
            .endObject().endArray()

        override fun writeAppInfo(json: JSONStringer): JSONStringer = json.key("app").`object`()
            .key("bundle").value(context.packageName).endObject()

        override fun writeDeviceInfo(json: JSONStringer): JSONStringer = json.key("device").`object`()
            .key("os").value("android").key("osv").value(android.os.Build.VERSION.RELEASE).endObject()

        override fun writeUserInfo(json: JSONStringer): JSONStringer = json.key("user").`object`()
            .key("id").value(CasManager.userId).endObject()

        override fun writeConsentInfo(json: JSONStringer): JSONStringer = json.key("regs").`object`()
            .key("coppa").value(if (CasManager.settings.getTaggedForChildren() == 1) 1 else 0)
            .key("gdpr").value(CasManager.settings.getGdprConsent())
            .key("us_privacy").value(CasManager.settings.getCcpaStatus()).endObject()

        override fun writeSdkInfo(json: JSONStringer): JSONStringer = json.key("ext").`object`()
            .key("sdk").value(CAS.version).endObject()

        /**
         * test is 1 only when testMode is true, and null counts as 0.
         */
        override fun writeExtras(json: JSONStringer): JSONStringer = json.key("test").value(if (CasManager.testMode == true) 1 else 0)
    }

    private companion object {
        const val BID_TIMEOUT = 10_000L
    }
}
