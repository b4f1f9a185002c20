package com.cleversolutions.ads

/**
 * Information about one ad: the network that served it and its price.
 */
interface AdInfo2 {
    val name: String
    val unitId: String
    val adType: AdType
    val priority: Int
    /** Impression revenue or unit CPM, as its owner defines. */
    val revenue: Double
    val description: String?
    val version: String
    val impressionDepth: Int
    val price: Double

    fun getAdId(): String?
    /** 0 estimated, 1 precise, 2 undisclosed. */
    fun getPriceAccuracy(): Int
    fun getCreativeId(): String?
    fun getPlacementId(): String
    fun getSourceName(): String
    fun getCpm(): Double
    fun isValid(): Boolean
    fun getRank(): Int
}
