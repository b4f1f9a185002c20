// Stand-in for the Tapjoy SDK (not served here): connects with any non-empty SDK key and hands out
// placements that show as a test ad dialog (standin.AdScreen) over the activity set here.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

public final class Tapjoy {
    private static volatile boolean connected;
    private static volatile Activity activity;

    private Tapjoy() {
    }

    public static String getVersion() {
        return "13.2.1";
    }

    /** Connects at once; false when the SDK key is empty. */
    public static boolean connect(Context context, String sdkKey) {
        connected = sdkKey != null && !sdkKey.isEmpty();
        return connected;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setActivity(Activity activity) {
        Tapjoy.activity = activity;
    }

    static Activity getActivity() {
        return activity;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }
}
