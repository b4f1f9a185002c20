// Stand-in for the Pangle SDK (not served here): initializes with any non-empty app id, calling
// the callback back on the main thread.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;

import standin.AdScreen;

public final class PAGSdk {
    public interface PAGInitCallback {
        void success();

        void fail(int code, String message);
    }

    private static volatile boolean initialized;
    private static volatile Context appContext;

    private PAGSdk() {
    }

    public static String getSDKVersion() {
        return "5.5.0.5";
    }

    public static void init(Context context, String appId, PAGInitCallback callback) {
        appContext = context.getApplicationContext();
        AdScreen.post(() -> {
            if (appId == null || appId.isEmpty()) {
                callback.fail(40000, "Invalid app id");
            } else {
                initialized = true;
                callback.success();
            }
        });
    }

    /** True once an init succeeded; the ads load only then. */
    public static boolean isInitSuccess() {
        return initialized;
    }

    /** The application context given to init, which the test banners are made with. */
    public static Context getContext() {
        return appContext;
    }
}
