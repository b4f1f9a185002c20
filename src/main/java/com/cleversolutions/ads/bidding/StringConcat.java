/*
 * Returns a new StringBuilder holding the first string followed by the second.
 */
package com.cleversolutions.ads.bidding;

public final class StringConcat {

    public static StringBuilder concat(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }
}
