package com.cleversolutions.adapters.applovin;

import com.applovin.mediation.MaxAd;
import com.cleversolutions.ads.mediation.MediationAdInfo;

/**
 * Holder of a loaded MaxAd; setMediationAd receives the mediation ad info.
 */
public interface AppLovinAdHolder {

    MaxAd getAd();

    void setMediationAd(MediationAdInfo adInfo);
}
