// Stand-in for the AppLovin MAX SDK (not served here): the SDK's internals, of which only the
// settings store is reached.
package com.applovin.impl.sdk;

import com.applovin.impl.sdk.c.SettingsStore;

public final class CoreSdk {
    private final SettingsStore settings = new SettingsStore();

    /** The settings store. */
    public SettingsStore N() {
        return settings;
    }
}
