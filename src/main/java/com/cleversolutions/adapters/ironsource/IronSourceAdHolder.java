package com.cleversolutions.adapters.ironsource;

import com.cleversolutions.ads.mediation.MediationAdInfo;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;

/**
 * Holder of IronSource AdInfo; setMediationAd receives the mediation ad info.
 */
public interface IronSourceAdHolder {

    AdInfo getAdInfo();

    void setMediationAd(MediationAdInfo adInfo);
}
