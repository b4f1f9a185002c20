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

    val adConfig: AdType

    val settings: AdSize?

    fun loadAd(adapter: String, agent: BaseAgent)

    fun cancelRequest(agent: BaseAgent)

    fun requestAd(adapter: String, agent: BaseAgent, isRenew: Boolean = false)
}
