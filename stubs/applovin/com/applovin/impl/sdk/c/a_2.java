// Stand-in for the AppLovin MAX SDK (not served here): the SDK's settings keys, under the SDK's
// own obfuscated names.
package com.applovin.impl.sdk.c;

public final class a_2 {
    private a_2() {
    }

    /** The prefix of the SDK's preference keys. */
    public static final b<String> V = new b<>("com.applovin.sdk.");
}
