// Stand-in for the AdMob SDK (not served here).
package com.google.android.gms.ads;

public class AdValue {
    public static final class PrecisionType {
        public static final int UNKNOWN = 0;
        /**
         * PRECISE is 3 in AdMob, where 1 means ESTIMATED.
         */
        public static final int PRECISE = 1;

        private PrecisionType() {
        }
    }

    private final int precisionType;
    private final String currencyCode;
    private final long valueMicros;

    public AdValue(int precisionType, String currencyCode, long valueMicros) {
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    public int getPrecisionType() {
        return precisionType;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }
}
