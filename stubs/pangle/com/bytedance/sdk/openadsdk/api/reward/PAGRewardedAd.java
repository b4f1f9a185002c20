// Stand-in for the Pangle SDK (not served here): a test rewarded ad (see TestBidAd), shown as a
// test ad dialog (standin.AdScreen); closing the ad earns the reward.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.TestBidAd;

import standin.AdScreen;

public class PAGRewardedAd extends TestBidAd {
    private volatile PAGRewardedAdInteractionListener listener;

    private PAGRewardedAd(String slotId) {
        super(slotId);
    }

    public static void loadAd(String slotId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        load(slotId, listener::onError, () -> listener.onAdLoaded(new PAGRewardedAd(slotId)));
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        AdScreen.show(activity, "Pangle test ad: " + slotId,
                () -> {
                    PAGRewardedAdInteractionListener l = listener;
                    if (l != null) l.onAdClicked();
                },
                () -> {
                    // Closed after watching to the end: the reward comes first.
                    PAGRewardedAdInteractionListener l = listener;
                    if (l == null) return;
                    l.onUserEarnedReward(new PAGRewardItem());
                    l.onAdDismissed();
                });
        PAGRewardedAdInteractionListener l = listener;
        if (l != null) l.onAdShowed();
    }
}
