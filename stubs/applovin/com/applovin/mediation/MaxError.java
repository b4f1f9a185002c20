// Stand-in for the AppLovin MAX SDK (not served here): a load or display error.
package com.applovin.mediation;

public class MaxError {
    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** The stand-in asks no network before it fails, so there is no waterfall. */
    public MaxAdWaterfallInfo getWaterfall() {
        return null;
    }

    @Override
    public String toString() {
        return "MaxError(" + code + ", " + message + ")";
    }
}
