// Stand-in for the AppLovin MAX SDK (not served here): a test interstitial (see FullscreenTestAd).
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd extends FullscreenTestAd<MaxAdListener> {
    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk) {
        super(adUnitId, sdk);
    }
}
