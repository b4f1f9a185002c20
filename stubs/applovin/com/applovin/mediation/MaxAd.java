// Stand-in for the AppLovin MAX SDK (not served here): a loaded ad.
package com.applovin.mediation;

public interface MaxAd {
    String getNetworkName();

    /** The impression's revenue in USD (not per thousand). */
    double getRevenue();

    String getRevenuePrecision();

    MaxAdWaterfallInfo getWaterfall();
}
