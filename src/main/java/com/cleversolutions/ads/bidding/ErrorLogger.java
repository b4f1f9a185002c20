/*
 * Appends the throwable's class name to the caller's builder, then logs the result at error level
 * with a separate error.
 */
package com.cleversolutions.ads.bidding;

import android.util.Log;

public final class ErrorLogger {

    public static void logError(Throwable throwable, StringBuilder message, String tag, Throwable error) {
        message.append(throwable.getClass().getName());
        Log.e(tag, message.toString(), error);
    }

}
