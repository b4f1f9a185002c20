/*
 * Bid unit that never reports ready and fails each bid request with a message naming its
 * mediation. createAgent throws, which loadUnitContent catches as a load failure.
 */
package com.cleversolutions.internal.bidding

import com.cleversolutions.ads.bidding.BidMediation
import com.cleversolutions.ads.bidding.BiddingRequest
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.mediation.MediationAdInfo

class CrossMediationUnit(
    data: MediationAdInfo,
    val mediation: String
) : BidMediation(0, data) {

    override fun isReady(): Boolean = false

    override fun onRequest(request: BiddingRequest) {
        failWith("Cross mediation: $mediation")
    }

    override fun createAgent(): AdAgent {
        throw NotImplementedError()
    }

}
