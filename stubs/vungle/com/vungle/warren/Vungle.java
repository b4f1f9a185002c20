// Stand-in for the Vungle SDK (not served here): initializes with any app id, makes any named
// placement playable on load and plays it as a test ad dialog (standin.AdScreen) on the current
// activity, calling the callbacks back on the main thread.
package com.vungle.warren;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.vungle.warren.error.VungleException;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import standin.AdScreen;

public final class Vungle {
    static final int CANNOT_PLAY = 5;
    static final int NOT_INITIALIZED = 9;
    static final int UNKNOWN_PLACEMENT = 13;

    private static volatile boolean initialized;
    private static volatile Context appContext;
    private static volatile WeakReference<Activity> currentActivity;
    private static final Set<String> playable = new HashSet<>();
    private static final ActivityTracker tracker = new ActivityTracker();

    private Vungle() {
    }

    /** Initializes at once with a non-empty app id; the context's activities host the ads. */
    public static void init(String appId, Context context, InitCallback callback) {
        if (context instanceof Activity) currentActivity = new WeakReference<>((Activity) context);
        Context app = context.getApplicationContext();
        appContext = app;
        if (app instanceof Application) {
            ((Application) app).unregisterActivityLifecycleCallbacks(tracker);
            ((Application) app).registerActivityLifecycleCallbacks(tracker);
        }
        AdScreen.post(() -> {
            if (appId == null || appId.isEmpty()) {
                callback.onError(new VungleException(NOT_INITIALIZED));
            } else {
                initialized = true;
                callback.onSuccess();
            }
        });
    }

    public static boolean canPlayAd(String placementId, String markup) {
        synchronized (playable) {
            return playable.contains(placementId);
        }
    }

    public static void loadAd(String placementId, String markup, AdConfig config, t_2 callback) {
        load(placementId, callback);
    }

    public static void playAd(String placementId, String markup, AdConfig config, a0_2 callback) {
        Activity activity = currentActivity == null ? null : currentActivity.get();
        if (!take(placementId) || activity == null || activity.isFinishing()) {
            AdScreen.post(() -> callback.onError(placementId, new VungleException(CANNOT_PLAY)));
            return;
        }
        AdScreen.show(activity, "Vungle test ad: " + placementId,
                () -> callback.onAdClick(placementId),
                () -> {
                    // Closed after watching to the end: the reward comes first.
                    callback.onAdRewarded(placementId);
                    callback.onAdEnd(placementId);
                });
        AdScreen.post(() -> {
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
        });
    }

    /** Makes [placementId] playable and reports it loaded, or fails with an exception code. */
    static void load(String placementId, t_2 callback) {
        AdScreen.post(() -> {
            if (!initialized) {
                callback.onError(placementId, new VungleException(NOT_INITIALIZED));
            } else if (placementId == null || placementId.isEmpty()) {
                callback.onError(placementId, new VungleException(UNKNOWN_PLACEMENT));
            } else {
                synchronized (playable) {
                    playable.add(placementId);
                }
                callback.onAdLoad(placementId);
            }
        });
    }

    /** Takes the loaded ad of [placementId]; false when none is loaded. */
    static boolean take(String placementId) {
        synchronized (playable) {
            return playable.remove(placementId);
        }
    }

    static Context context() {
        return appContext;
    }

    /** Follows the resumed activity, which the next ad is shown on. */
    private static final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            WeakReference<Activity> ref = currentActivity;
            if (ref != null && ref.get() == activity) currentActivity = null;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
