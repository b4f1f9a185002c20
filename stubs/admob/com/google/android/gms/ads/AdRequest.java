// Stand-in for the AdMob SDK (not served here): a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final int ERROR_CODE_APP_ID_MISSING = 8;
    public static final int ERROR_CODE_MEDIATION_NO_FILL = 9;
    public static final int ERROR_CODE_REQUEST_ID_MISMATCH = 10;
    public static final int ERROR_CODE_INVALID_AD_STRING = 11;

    private AdRequest() {
    }

    /**
     * Unlike AdMob's builder, this one has no targeting setters.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
