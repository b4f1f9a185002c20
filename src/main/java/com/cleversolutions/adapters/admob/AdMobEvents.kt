/*
 * Turns Google Mobile Ads callbacks into AdAgent calls, and NativeAdLoader and RewardedAgent both
 * call it. A paid event becomes one revenue update with a precision flag. A load error becomes
 * onAdFailedToLoad with a numeric type chosen from the error code.
 */
package com.cleversolutions.adapters.admob

import com.cleversolutions.ads.mediation.AdAgent
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError

/**
 * USD values with a known precision come from micros, e.g. 2500 micros gives 0.0025. Otherwise
 * agent.revenue is divided by 1000, e.g. 1.5 gives 0.0015. Precision is 1 only for PRECISE.
 */
fun reportPaidEvent(agent: AdAgent, value: AdValue) {
    val revenue: Double
    val divide: Double
    var precision = 0

    if (value.currencyCode == "USD" && value.precisionType != AdValue.PrecisionType.UNKNOWN) {
        if (value.precisionType == AdValue.PrecisionType.PRECISE) {
            precision = 1
        }
        revenue = value.valueMicros.toDouble()
        divide = 1e6
    } else {
        // This fallback ignores the AdValue entirely, so a paid event in another currency, or one
        // with unknown precision, reports the agent's own stored revenue scaled down by 1000.
        revenue = agent.revenue
        divide = 1e3
    }

    agent.updateRevenue(revenue / divide, precision)
}

/**
 * The first matching group decides the failure type. Only the request and configuration errors
 * pass the extra third argument, 360f.
 */
fun reportLoadError(agent: AdAgent, error: LoadAdError) {
    when (error.code) {
        AdRequest.ERROR_CODE_INVALID_REQUEST,
        AdRequest.ERROR_CODE_APP_ID_MISSING,
        AdRequest.ERROR_CODE_REQUEST_ID_MISMATCH,
        AdRequest.ERROR_CODE_INVALID_AD_STRING -> {
            agent.onAdFailedToLoad(error.message, 6, 360f)
        }
        AdRequest.ERROR_CODE_NO_FILL,
        AdRequest.ERROR_CODE_MEDIATION_NO_FILL -> {
            agent.onAdFailedToLoad("No Fill", 3)
        }
        AdRequest.ERROR_CODE_NETWORK_ERROR -> {
            agent.onAdFailedToLoad("No connection", 2)
        }
        else -> {
            // Every other code, such as an internal error, reports type 0 with the SDK's own
            // message.
            agent.onAdFailedToLoad(error.message, 0)
        }
    }
}
