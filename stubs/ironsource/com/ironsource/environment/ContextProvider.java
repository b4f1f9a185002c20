// Stand-in for the IronSource SDK (not served here).
package com.ironsource.environment;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** The activity the SDK shows its ads on, held weakly. */
public final class ContextProvider {
    private static final ContextProvider instance = new ContextProvider();

    private volatile WeakReference<Activity> activity;

    private ContextProvider() {
    }

    public static ContextProvider getInstance() {
        return instance;
    }

    public void updateActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /** The activity last given, or null. */
    public Activity getActivity() {
        WeakReference<Activity> ref = activity;
        return ref == null ? null : ref.get();
    }
}
