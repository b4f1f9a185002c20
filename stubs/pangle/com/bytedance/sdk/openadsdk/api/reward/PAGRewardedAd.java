// Stand-in for the Pangle SDK (not served here): loads a test rewarded ad for any non-empty slot
// id, calling back on the main thread, and shows it as a test ad dialog (standin.AdScreen);
// closing the ad earns the reward. Its win and loss notices are logged.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.api.PAGClientBidding;
import com.bytedance.sdk.openadsdk.api.PangleAd;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

import java.util.HashMap;
import java.util.Map;

import standin.AdScreen;

public class PAGRewardedAd implements PangleAd, PAGClientBidding {
    private final String slotId;
    private volatile PAGRewardedAdInteractionListener listener;

    private PAGRewardedAd(String slotId) {
        this.slotId = slotId;
    }

    public static void loadAd(String slotId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        AdScreen.post(() -> {
            if (!PAGSdk.isInitSuccess()) {
                listener.onError(10000, "Not initialized");
            } else if (slotId == null || slotId.isEmpty()) {
                listener.onError(40006, "Invalid slot id");
            } else {
                listener.onAdLoaded(new PAGRewardedAd(slotId));
            }
        });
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

    /** The test ads bid a fixed 1.0 USD CPM. */
    @Override
    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("price", 1.0);
        info.put("tag_id", slotId);
        return info;
    }

    @Override
    public void win(Double price) {
        Log.i("Pangle", "win " + price);
    }

    @Override
    public void loss(Double price, String reason, String winBidder) {
        Log.i("Pangle", "loss " + price + " " + reason + " " + winBidder);
    }
}
