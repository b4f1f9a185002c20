// Stand-in for the AppLovin MAX SDK (not served here): the loaded ad, under the SDK's own
// obfuscated name. Its own network serves every ad, at a fixed test price: 0.002 USD per
// impression, that is a 2.0 USD CPM bid.
package com.applovin.impl.mediation.a;

import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;

import java.util.Collections;

public class a_2 implements MaxAd {
    private static final String NETWORK = "AppLovin";
    private static final double REVENUE = 0.002;

    private final MaxAdWaterfallInfo waterfall = new MaxAdWaterfallInfo(Collections.singletonList(
            new MaxNetworkResponseInfo(new MaxMediatedNetworkInfo(NETWORK), null, new Bundle())));

    @Override
    public String getNetworkName() {
        return NETWORK;
    }

    @Override
    public double getRevenue() {
        return REVENUE;
    }

    @Override
    public String getRevenuePrecision() {
        return "exact";
    }

    @Override
    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }

    /** The creative's description; the stand-in's ads have none. */
    public String X() {
        return null;
    }
}
