// Stand-in for the AppLovin MAX SDK (not served here): the revenue of a displayed ad.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
