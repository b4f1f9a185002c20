// Stand-in for the AppLovin MAX SDK (not served here): the SDK's settings, by key.
package com.applovin.impl.sdk.c;

import java.util.HashMap;
import java.util.Map;

public final class SettingsStore {
    private final Map<b<?>, Object> values = new HashMap<>();

    /** Sets [value] for [key]. */
    public synchronized <T> void a(b<T> key, T value) {
        values.put(key, value);
    }
}
