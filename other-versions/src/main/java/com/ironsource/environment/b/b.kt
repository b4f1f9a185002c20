/*
 * Returns the JSONObject m_2 builds from a copy of a_2's key list, unchanged.
 */
package com.ironsource.environment.b

import com.ironsource.mediationsdk.m_2
import org.json.JSONException
import org.json.JSONObject

class b {
    private val a: ArrayList<String> = ArrayList(a_2().a)
    private val b: m_2 = m_2()
    
    @Throws(JSONException::class)
    fun a(): JSONObject {
        return b.a(a)
    }
}
