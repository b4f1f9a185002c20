// Stand-in for the Unity Ads SDK (not served here): initializes, loads any named placement and
// shows it as a test ad dialog (standin.AdScreen), calling the listeners back on the main thread.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import standin.AdScreen;

public final class UnityAds {
    public enum UnityAdsLoadError { NO_FILL, INVALID_ARGUMENT, INITIALIZE_FAILED, TIMEOUT }

    public enum UnityAdsShowError { NOT_READY, TIMEOUT, INTERNAL_ERROR }

    public enum UnityAdsShowCompletionState { COMPLETED, SKIPPED }

    private static boolean initialized;
    private static boolean muted;
    /** Loaded ads not yet shown, by placement. */
    private static final Map<String, Integer> loaded = new HashMap<>();

    private UnityAds() {
    }

    public static String getVersion() {
        return "4.9.2";
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        AdScreen.post(() -> {
            if (gameId == null || gameId.isEmpty()) {
                listener.onInitializationFailed("Game ID is empty");
            } else {
                initialized = true;
                listener.onInitializationComplete();
            }
        });
    }

    /** Ads play without sound while muted. */
    public static void setMuted(boolean value) {
        muted = value;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        // No network load takes place here, so this never reports NO_FILL or TIMEOUT, which the
        // real SDK can.
        AdScreen.post(() -> {
            if (!initialized) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Not initialized");
            } else if (placementId == null || placementId.isEmpty()) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INVALID_ARGUMENT, "Placement is empty");
            } else {
                synchronized (loaded) {
                    loaded.merge(placementId, 1, Integer::sum);
                }
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        synchronized (loaded) {
            if (loaded.merge(placementId, -1, Integer::sum) < 0) {
                loaded.remove(placementId);
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement is not loaded");
                return;
            }
        }
        // Closing the dialog only ever reports COMPLETED, never SKIPPED as the real SDK does when
        // a user skips.
        AdScreen.show(activity, "Unity test ad: " + placementId + (muted ? " (muted)" : ""),
                () -> listener.onUnityAdsShowClick(placementId),
                () -> listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED));
        listener.onUnityAdsShowStart(placementId);
    }
}
