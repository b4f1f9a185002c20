// Stand-in for the AppLovin MAX SDK (not served here): a test banner that loads for any non-empty
// ad unit id once the SDK is initialized, reports itself displayed when it is attached to a window
// and reports taps as clicks. The listeners are called back on the main thread.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.TextView;

import com.applovin.impl.mediation.a.a_2;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import standin.AdScreen;

public class MaxAdView extends TextView {
    private final String adUnitId;
    private final AppLovinSdk sdk;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;

    public MaxAdView(String adUnitId, AppLovinSdk sdk, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.sdk = sdk;
        setText("AppLovin test banner: " + adUnitId);
        setOnClickListener(v -> {
            if (listener != null && loaded != null) listener.onAdClicked(loaded);
        });
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void loadAd() {
        AdScreen.post(() -> {
            if (listener == null) return;
            if (!sdk.isInitialized()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-22, "SDK is not initialized"));
            } else if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-900, "Ad unit id is empty"));
            } else {
                loaded = new a_2();
                listener.onAdLoaded(loaded);
                if (isAttachedToWindow()) reportDisplayed();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded != null) reportDisplayed();
    }

    private void reportDisplayed() {
        MaxAd ad = loaded;
        if (listener != null) listener.onAdDisplayed(ad);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
        loaded = null;
    }
}
