/*
 * Uses reflection on AppLovin SDK internals and maps MAX results onto the mediation layer.
 * initInternalProperties reads a static properties map, keeps the "mra" entry and sets
 * "auto_init_mediation_debugger" to false. applyMraProperty, reached through
 * AppLovinBidder.applyMra, later sets the kept entry to -1, and does nothing until init has stored
 * it. resolveNetworkName turns a MaxAd into a network name, and the two AdAgent extensions report
 * revenue and map error codes. The property functions catch every Throwable and pass it to
 * adapter.warning, so a mismatch in the SDK internals yields a warning instead of a crash.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.impl.sdk.c.b
import com.applovin.mediation.MaxAd
import com.cleversolutions.ads.mediation.AdAgent
import java.util.Locale

internal val networkNames = mutableListOf<String>()

/**
 * This stays null until initInternalProperties finds the entry.
 */
private var mraProperty: b<Int>? = null

fun initInternalProperties(adapter: AppLovinAdapter): Unit? = try {
    getInternalProperties(adapter)?.let { properties ->
        mraProperty = getInternalProperty(adapter, "mra", properties)

        // The debugger entry is written only when it is found with a usable type.
        val debuggerProperty = getInternalProperty<Boolean>(adapter, "auto_init_mediation_debugger", properties)
        if (debuggerProperty != null) {
            setInternalProperty(adapter, debuggerProperty, false)
        }
    }
} catch (e: Throwable) {
    adapter.warning(e.toString())
}

fun applyMraProperty(adapter: AppLovinAdapter): Unit? = try {
    mraProperty?.let {
        setInternalProperty(adapter, it, -1)
    }
} catch (e: Throwable) {
    adapter.warning(e.toString())
}

private fun getInternalProperties(adapter: AppLovinAdapter): Map<String, Any>? {
    val mPreferencesKeyPrefix: String = com.applovin.impl.sdk.c.a_2.V.a()
        .lowercase(Locale.ROOT)

    // Reads the static field by passing null as the instance. Accessibility is switched off again
    // after the read.
    val propertiesField = b::class.java.getDeclaredField("b")
    propertiesField.isAccessible = true
    val propertiesValue = propertiesField[null]
    propertiesField.isAccessible = false

    // A missing or non-Map value gives null, so both callers skip all property work after the
    // warning.
    val properties = propertiesValue as? Map<String, Any>
    if (properties == null) {
        adapter.warning("Internal AppLovin properties field name mismatch")
    }
    return properties
}

@Suppress("UNCHECKED_CAST")
private fun <T> getInternalProperty(adapter: AppLovinAdapter, key: String, map: Map<String, Any>): b<T>? {
    val value = map[key]

    // A missing key or a value of another type gives null and a warning.
    val property = value as? b<T>
    if (property == null)
        adapter.warning("Internal AppLovin property with key [$key] not found.")
    return property
}

private fun <T> setInternalProperty(adapter: AppLovinAdapter, property: b<T>, value: T) {
    adapter.sdk.coreSdk.N().a(property, value)
}

fun resolveNetworkName(ad: MaxAd): String? {
    try {
        // Only ads of this class carry the creative string. Any exception here, such as a string
        // shorter than 48 characters, falls through to matching by networkName.
        if (ad is com.applovin.impl.mediation.a.a_2) {
            val creative = ad.X()
            if (creative != null) {
                // The network name sits between a fixed-length prefix and suffix
                return when (val name = creative.substring(32, creative.length - 16)) {
                    "Google" -> "AdMob"
                    "ByteDance" -> "Pangle"
                    "MyTarget" -> "myTarget"
                    else -> name
                }
            }
        }
    } catch (t: Throwable) {
        // Ignore exceptions
    }

    // Only the first token is used, split on underscore or space and lowercased. For example
    // "Liftoff Monetize" becomes "liftoff" and then "Vungle". An unknown token returns null.
    return when (ad.networkName.split("_", " ").first()
        .lowercase(Locale.ROOT)) {
        "adcolony" -> "AdColony"
        "liftoff", "vungle" -> "Vungle"
        "inmobi" -> "InMobi"
        "mintegral" -> "Mintegral"
        "pangle" -> "Pangle"
        "facebook", "meta" -> "Facebook"
        "applovin" -> "AppLovin"
        "tapjoy" -> "Tapjoy"
        "mytarget" -> "myTarget"
        else -> null
    }
}

fun AdAgent.reportRevenue(ad: MaxAd?) {
    if (ad == null) return
    // Precision 1 is reported only when AppLovin labels the revenue "exact".
    updateRevenue(ad.revenue, if (ad.revenuePrecision == "exact") 1 else 0)
}

fun AdAgent.reportErrorCode(code: Int) {
    // Every code not listed is reported as type 0 with the code appended. For example -5001 gives
    // "UNSPECIFIED_ERROR -5001".
    when (code) {
        -1009, -1001 -> onAdFailedToLoad("No connection", 2)
        -202, -201, -200
            -> onAdFailedToLoad("Device memory may be out of space", 0)
        204 -> onAdFailedToLoad("No Fill", 3)
        -22 -> onAdFailedToLoad("Not initialized", 0)
        -900, -7 -> onAdFailedToLoad("Invalid configuration", 6)
        -800 -> onAdFailedToLoad("Invalid response or wrong OS", 0)
        else -> onAdFailedToLoad("UNSPECIFIED_ERROR $code", 0)
    }
}
