// Stand-in for the AppLovin MAX SDK (not served here): the rewarded ad's callbacks.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad);
}
