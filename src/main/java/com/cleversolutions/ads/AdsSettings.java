package com.cleversolutions.ads;

import java.util.Set;

/**
 * Privacy and behaviour settings of the SDK, see CAS.provider.
 */
public interface AdsSettings {

    /** 0 undefined, 1 opt out of sale, 2 opt in. */
    void setCcpaStatus(int status);

    /** 0 undefined, 1 children, 2 not children. */
    void setTaggedForChildren(int value);

    /** 0 undefined, 1 accepted, 2 denied. */
    void setGdprConsent(int status);

    void resetSessionTime();

    boolean isMuteAd();

    void setMuteAd(boolean mute);

    Set<String> getTestDeviceIds();

    void setTestDeviceIds(Set<String> value);

    int getBannerRefreshInterval();

    void setBannerRefreshInterval(int seconds);

    int getInterstitialInterval();

    void setInterstitialInterval(int seconds);

    /** 5 means manual loading; other modes load on their own. */
    int getLoadMode();

    void setLoadMode(int mode);

    boolean isCollectAnalytics();

    void setCollectAnalytics(boolean enable);

    int getSessionLimit();

    int getSessionCount();

    int getAdCount();

    boolean getDebugMode();

    void setDebugMode(boolean enable);

    boolean isAllowInterForRewarded();

    void setAllowInterForRewarded(boolean allow);
}
