// Stand-in for the AppLovin MAX SDK (not served here): one SDK instance per SDK key, initialized
// at once, calling the listener back on the main thread.
package com.applovin.sdk;

import android.content.Context;

import com.applovin.impl.sdk.CoreSdk;

import java.util.HashMap;
import java.util.Map;

import standin.AdScreen;

public final class AppLovinSdk {
    public static final String VERSION = "12.0.0";

    public interface SdkInitializationListener {
        void onSdkInitialized();
    }

    private static final Map<String, AppLovinSdk> instances = new HashMap<>();

    /** The SDK's internals, whose settings the adapter writes. */
    public final CoreSdk coreSdk = new CoreSdk();
    private volatile boolean initialized;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(String sdkKey, Context context) {
        AppLovinSdk sdk = instances.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk();
            instances.put(sdkKey, sdk);
        }
        return sdk;
    }

    public void initializeSdk(SdkInitializationListener listener) {
        AdScreen.post(() -> {
            initialized = true;
            listener.onSdkInitialized();
        });
    }

    public boolean isInitialized() {
        return initialized;
    }
}
