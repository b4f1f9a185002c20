// Stand-in for the AppLovin MAX SDK (not served here): a test rewarded ad (see FullscreenTestAd);
// closing the ad earns the reward.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxRewardedAd extends FullscreenTestAd<MaxRewardedAdListener> {
    public MaxRewardedAd(String adUnitId, AppLovinSdk sdk) {
        super(adUnitId, sdk);
    }

    @Override
    void onClosed(MaxRewardedAdListener listener, MaxAd ad) {
        listener.onUserRewarded(ad);
        listener.onAdHidden(ad);
    }
}
