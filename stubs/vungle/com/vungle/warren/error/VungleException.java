// Stand-in for the Vungle SDK (not served here).
package com.vungle.warren.error;

public class VungleException extends Exception {
    private final int exceptionCode;

    public VungleException(int code) {
        super(describe(code));
        exceptionCode = code;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }

    private static String describe(int code) {
        switch (code) {
            case 5:
                return "Ad cannot be played";
            case 9:
                return "Vungle is not initialized";
            case 13:
                return "Unknown placement";
            default:
                return "Vungle error " + code;
        }
    }
}
