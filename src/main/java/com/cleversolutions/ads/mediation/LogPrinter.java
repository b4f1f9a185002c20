/*
 * Logs two strings joined by one separator character, at the given priority and under the given
 * tag.
 */
package com.cleversolutions.ads.mediation;

import android.util.Log;

public final class LogPrinter {

    public static void print(String fPart, char separator, String lPart, int type, String tag) {
        Log.println(type, tag, fPart + separator + lPart);
    }
}
