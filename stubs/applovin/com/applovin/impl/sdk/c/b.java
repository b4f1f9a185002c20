// Stand-in for the AppLovin MAX SDK (not served here): a settings key, under the SDK's own
// obfuscated name.
package com.applovin.impl.sdk.c;

public class b<T> {
    private final String name;

    public b(String name) {
        this.name = name;
    }

    /** The key's name. */
    public String a() {
        return name;
    }
}
