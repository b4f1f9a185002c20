/*
 * Returns a new StringBuilder that already contains the given string.
 */
package com.cleversolutions.ads.mediation;

public final class StringBuilderFactory {

    public static StringBuilder newBuilder(String first) {
        return new StringBuilder().append(first);
    }

}
