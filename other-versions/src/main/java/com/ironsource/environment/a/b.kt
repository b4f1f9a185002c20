/*
 * Builds a JSONObject through m_2 from a copy of a_2's key list, then swaps its "md" entry for the
 * result of environment.c.b.a.
 */
package com.ironsource.environment.a

import com.ironsource.mediationsdk.m_2
import org.json.JSONException
import org.json.JSONObject

class b {
    private val a: ArrayList<String> = ArrayList(a_2().a)
    private val b_3: m_2 = m_2()
    
    @Throws(JSONException::class)
    fun a(): JSONObject {
        val data = b_3.a(a)
        val md = data.optJSONObject("md")
        
        val secureMd = com.ironsource.environment.c.b.a(md)
        // A null result keeps the original md.
        if (secureMd != null) {
            data.put("md", secureMd)
        }
        
        return data
    }
}
