// Stand-in for the Vungle SDK (not served here): banners load like any placement and come out
// as a VungleBanner view.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public final class Banners {
    private Banners() {
    }

    public static void loadBanner(String placementId, String markup, BannerAdConfig config, t_2 callback) {
        Vungle.load(placementId, callback);
    }

    /** The loaded banner of [placementId]; throws when none is loaded. */
    public static VungleBanner getBanner(String placementId, String markup, BannerAdConfig config, a0_2 callback)
            throws VungleException {
        if (!Vungle.take(placementId)) throw new VungleException(Vungle.CANNOT_PLAY);
        return new VungleBanner(Vungle.context(), placementId, config.size, callback);
    }
}
