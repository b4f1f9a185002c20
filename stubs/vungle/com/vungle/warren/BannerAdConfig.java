// Stand-in for the Vungle SDK (not served here).
package com.vungle.warren;

public class BannerAdConfig {
    final AdConfig.AdSize size;

    public BannerAdConfig(AdConfig.AdSize size) {
        this.size = size;
    }
}
