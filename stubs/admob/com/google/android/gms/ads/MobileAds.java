// Stand-in for the AdMob SDK (not served here): initializes at once, calling the
// listener back on the main thread.
package com.google.android.gms.ads;

import android.content.Context;

import standin.AdScreen;

public final class MobileAds {
    private MobileAds() {
    }

    public static String getVersion() {
        return "22.0.0";
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        AdScreen.post(listener::onInitializationComplete);
    }
}
