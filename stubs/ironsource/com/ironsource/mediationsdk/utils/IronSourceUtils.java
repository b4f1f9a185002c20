// Stand-in for the IronSource SDK (not served here).
package com.ironsource.mediationsdk.utils;

public final class IronSourceUtils {
    private IronSourceUtils() {
    }

    public static String getSDKVersion() {
        return "7.5.1";
    }
}
