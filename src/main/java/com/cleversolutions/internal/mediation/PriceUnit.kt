package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.mediation.BaseAgent
import com.cleversolutions.ads.mediation.MediationAdInfo

/**
 * Waterfall unit that is never loaded and only reports a fixed price.
 */
internal class PriceUnit : BaseAgent {

    override val price: Double

    constructor(info: MediationAdInfo, price: Double) : super(info) {
        this.price = price
        // Starts in state 1, the state that makes Waterfall.run pass the unit to initUnit.
        state = 1
    }

    override val nativeSdkVersion: String?
        get() = null

    /**
     * Never available or ready; only its fixed revenue is used.
     */
    override val isAvailable get() = false
    override fun isReady() = false
    override val revenue get() = price
}
