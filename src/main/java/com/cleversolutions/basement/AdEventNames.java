/*
 * Singleton holding the analytics event names for impression, failure and ad events, plus one
 * optional listener. All fields are static, so every caller of INSTANCE reads and writes the same
 * process-wide values.
 */
package com.cleversolutions.basement;

import android.os.Bundle;

public final class AdEventNames {

    private AdEventNames() {
    }

    public interface AdEventListener {
        void onEvent(String eventName, Bundle extra);
    }

    public static final AdEventNames INSTANCE = new AdEventNames();

    /**
     * The three event-name fields are only read through their getters in this class.
     */
    private static String impressionEvent = "CAS_Impression";

    private static String failEvent = "CAS_Fail";

    private static String adEvent = "PSV_AdEvent";

    /**
     * Null until setListener assigns a value.
     */
    private static AdEventListener listener;

    public final String getFailEvent() {
        return failEvent;
    }

    public final String getImpressionEvent() {
        return impressionEvent;
    }

    public final String getAdEvent() {
        return adEvent;
    }

    public final AdEventListener getListener() {
        return listener;
    }

    /**
     * Receives the SDK's ad events instead of Firebase Analytics; null gives them back to it.
     */
    public final void setListener(AdEventListener value) {
        listener = value;
    }
}
