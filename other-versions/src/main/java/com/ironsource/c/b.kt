package com.ironsource.c

import com.ironsource.sdk.utils.SDKUtils

object b {
    
    /**
     * Get SDK version
     * @return sdk version string
     */
    @JvmStatic
    fun a(): String {
        return SDKUtils.getSDKVersion()
    }
    
    /**
     * Get omid version
     * @return omid version string
     */
    @JvmStatic
    fun b(): String {
        return com.ironsource.sdk.e.a.a_2.a
    }
    
    @JvmStatic
    fun c(): String {
        // Returns the fixed "7", unlike the other two, which read their values elsewhere.
        return "7"
    }
}
