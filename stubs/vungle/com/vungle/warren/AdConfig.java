// Stand-in for the Vungle SDK (not served here).
package com.vungle.warren;

public class AdConfig {
    public enum AdSize { BANNER, BANNER_LEADERBOARD, VUNGLE_MREC }

    boolean muted;

    /** Mutes the ad sound (the SDK's own obfuscated name). */
    public void d(boolean muted) {
        this.muted = muted;
    }
}
