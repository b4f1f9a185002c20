package com.cleversolutions.ads.bidding

/**
 * An auction result for a bidder: the OpenRTB loss reason (102 lost to a higher bid, 103 lost
 * to the waterfall), the clearing price and the winning network.
 */
class BidNotice(
    val lossReason: Int,
    val price: Double,
    val bidderName: String
)
