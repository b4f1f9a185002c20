/*
 * Holds one HTTP outcome: status code, headers, raw body and failure. parseJson turns the body
 * into a JSONObject.
 */
package com.cleversolutions.internal.services

import okhttp3.Headers
import org.json.JSONObject
import org.json.JSONTokener

class HttpResult(
    val statusCode: Int,
    val headers: Headers = Headers.Builder().build(),
    val body: ByteArray? = null,
    val error: Throwable? = null
) {

    fun parseJson(): JSONObject? {
        // Gives null when there is no body or parsing fails, and an empty object for an empty
        // body. A non-object value is wrapped, so [1,2] becomes {"data":[1,2]}.
        val bytes = body ?: return null
        return runCatching {
            if (bytes.isEmpty()) return JSONObject()
            val json = JSONTokener(String(bytes, Charsets.UTF_8))
            when (val value = json.nextValue()) {
                is JSONObject -> value
                else -> JSONObject().put("data", value)
            }
        }.getOrNull()
    }

}
