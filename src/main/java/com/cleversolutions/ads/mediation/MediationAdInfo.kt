/*
 * Describes one mediation unit: its network name, unit id, priority and JSON settings.
 */
package com.cleversolutions.ads.mediation

import org.json.JSONException

interface MediationAdInfo {

    val name: String

    val unitId: String

    val priority: Int

    @get:Throws(JSONException::class)
    val data: MediationAdJson
}
