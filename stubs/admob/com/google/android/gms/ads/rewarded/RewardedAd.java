// Stand-in for the AdMob SDK (not served here): loads a test rewarded ad for any
// non-empty ad unit id, calling back on the main thread, and shows it as a test ad dialog
// (standin.AdScreen). Each show pays 2500 micros (USD, precise); closing the ad earns the reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.UUID;

import standin.AdScreen;

public abstract class RewardedAd {
    private static final long VALUE_MICROS = 2500L;

    private final String adUnitId;
    private final ResponseInfo responseInfo = new ResponseInfo(UUID.randomUUID().toString());
    private volatile FullScreenContentCallback fullScreenContentCallback;
    private volatile OnPaidEventListener onPaidEventListener;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        AdScreen.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Ad unit id is empty"));
            } else {
                callback.onAdLoaded(new RewardedAd(adUnitId) {
                });
            }
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * Unlike AdMob, which shows an ad once and reports a second show through
     * onAdFailedToShowFullScreenContent, this stub shows it again on every call and never reports
     * a show failure. The showed and paid callbacks fire as soon as AdScreen.show returns.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        AdScreen.show(activity, "AdMob test ad: " + adUnitId,
                () -> {
                    FullScreenContentCallback callback = fullScreenContentCallback;
                    if (callback != null) callback.onAdClicked();
                },
                () -> {
                    rewardListener.onUserEarnedReward(new RewardItem());
                    FullScreenContentCallback callback = fullScreenContentCallback;
                    if (callback != null) callback.onAdDismissedFullScreenContent();
                });
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback != null) callback.onAdShowedFullScreenContent();
        OnPaidEventListener paid = onPaidEventListener;
        if (paid != null) paid.onPaidEvent(new AdValue(AdValue.PrecisionType.PRECISE, "USD", VALUE_MICROS));
    }
}
