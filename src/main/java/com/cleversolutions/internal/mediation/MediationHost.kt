package com.cleversolutions.internal.mediation

import android.content.Context
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.BaseAgent

/**
 * The owner of agents: the waterfall or the bid manager of one ad type.
 */
interface MediationHost {

    val context: Context?

    val adType: AdType

    val adSize: AdSize?

    fun logWarning(message: String, unit: BaseAgent)

    fun onUnitStateChanged(unit: BaseAgent)

    fun log(message: String, unit: BaseAgent, isVerbose: Boolean = false)
}
