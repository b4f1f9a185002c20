/*
 * Holds one mediation unit's network name, label, settings string and level, with fields mapped to
 * short JSON keys through Gson's SerializedName, and exposes them through MediationAdInfo.
 * Equality and hashing use only net and label, so entries that differ only in settings or level
 * compare equal.
 */
package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.mediation.MediationAdInfo
import com.cleversolutions.ads.mediation.MediationAdJson
import com.google.gson.annotations.SerializedName

internal class MediationInfo(
    @SerializedName("net")
    private val net: String = "",
    @SerializedName("label")
    private val label: String = "",
    @SerializedName("settings")
    private val settings: String = "",
    @SerializedName("lvl")
    private val level: Int = 0
) : MediationAdInfo {
    override val name: String
        get() = net

    override val priority: Int
        get() = level

    override val unitId: String
        get() {
            // For example, net "A" with label "x" gives "A_x", and an empty label gives just "A".
            return if (label.isEmpty()) {
                net
            } else {
                "${net}_$label"
            }
        }

    override val data: MediationAdJson
        get() = MediationAdJson(settings)

    override fun equals(other: Any?): Boolean {
        return other is MediationInfo && net == other.net && label == other.label
    }

    override fun hashCode(): Int {
        return net.hashCode() * 31 + label.hashCode()
    }

    override fun toString(): String {
        return if (settings.isEmpty()) "$unitId with no data" else "$unitId with $settings"
    }
}
