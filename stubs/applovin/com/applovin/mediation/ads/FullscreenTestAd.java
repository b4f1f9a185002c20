// Stand-in for the AppLovin MAX SDK (not served here): the test interstitial and rewarded ads
// share this. It loads for any non-empty ad unit id once the SDK is initialized and shows a test
// ad dialog (standin.AdScreen), calling the listeners back on the main thread.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.impl.mediation.a.a_2;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import standin.AdScreen;

public abstract class FullscreenTestAd<L extends MaxAdListener> {
    private final String adUnitId;
    private final AppLovinSdk sdk;
    private volatile L listener;
    private volatile MaxAdRevenueListener revenueListener;
    private volatile MaxAd loaded;

    FullscreenTestAd(String adUnitId, AppLovinSdk sdk) {
        this.adUnitId = adUnitId;
        this.sdk = sdk;
    }

    /** The ad was closed after it was watched to the end. */
    void onClosed(L listener, MaxAd ad) {
        listener.onAdHidden(ad);
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void loadAd() {
        AdScreen.post(() -> {
            L listener = this.listener;
            if (listener == null) return;
            if (!sdk.isInitialized()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-22, "SDK is not initialized"));
            } else if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-900, "Ad unit id is empty"));
            } else {
                MaxAd ad = new a_2();
                loaded = ad;
                listener.onAdLoaded(ad);
            }
        });
    }

    public void showAd(Activity activity) {
        MaxAd ad = loaded;
        loaded = null;
        L listener = this.listener;
        if (listener == null) return;
        if (ad == null) {
            listener.onAdDisplayFailed(null, new MaxError(-23, "Ad is not loaded"));
            return;
        }
        AdScreen.show(activity, "AppLovin test ad: " + adUnitId,
                () -> listener.onAdClicked(ad),
                () -> onClosed(listener, ad));
        listener.onAdDisplayed(ad);
        MaxAdRevenueListener revenue = revenueListener;
        if (revenue != null) revenue.onAdRevenuePaid(ad);
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
        loaded = null;
    }
}
