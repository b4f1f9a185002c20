package com.cleversolutions.ads.mediation

import com.cleversolutions.ads.AdSize
import com.cleversolutions.internal.services.CasManager
import org.json.JSONObject

/**
 * The network's own settings of one mediation unit; empty settings read as an empty object.
 */
class MediationAdJson(settings: String) : JSONObject(settings.ifEmpty { "{}" })

/**
 * A network adapter cannot create an agent.
 */
class AdapterException(message: String) : Exception(message)

/**
 * Agent of an app open ad.
 */
abstract class AppOpenAgent : AdAgent()

/**
 * Reads a field of the remote settings' extras: the value at [index], with the size and options
 * as suffixes when given.
 */
class RemoteFieldReader {
    fun read(index: Int, size: AdSize?, option: Boolean, extraOption: Boolean): String? {
        val key = buildString {
            append(index)
            if (size != null) append('_').append(size)
            if (option) append("_o")
            if (extraOption) append("_e")
        }
        return CasManager.getMetadata(key)
    }
}
