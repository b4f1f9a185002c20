// Stand-in for the Pangle SDK (not served here).
package com.bytedance.sdk.openadsdk.api.reward;

public interface PAGRewardedAdLoadListener {
    void onAdLoaded(PAGRewardedAd ad);

    void onError(int code, String message);
}
