// Stand-in for the Pangle SDK (not served here): loads a test interstitial for any non-empty slot
// id, calling back on the main thread, and shows it as a test ad dialog (standin.AdScreen). Its
// win and loss notices are logged.
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.api.PAGClientBidding;
import com.bytedance.sdk.openadsdk.api.PangleAd;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

import java.util.HashMap;
import java.util.Map;

import standin.AdScreen;

public class PAGInterstitialAd implements PangleAd, PAGClientBidding {
    private final String slotId;
    private volatile PAGInterstitialAdInteractionListener listener;

    private PAGInterstitialAd(String slotId) {
        this.slotId = slotId;
    }

    public static void loadAd(String slotId, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
        AdScreen.post(() -> {
            if (!PAGSdk.isInitSuccess()) {
                listener.onError(10000, "Not initialized");
            } else if (slotId == null || slotId.isEmpty()) {
                listener.onError(40006, "Invalid slot id");
            } else {
                listener.onAdLoaded(new PAGInterstitialAd(slotId));
            }
        });
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        AdScreen.show(activity, "Pangle test ad: " + slotId,
                () -> {
                    PAGInterstitialAdInteractionListener l = listener;
                    if (l != null) l.onAdClicked();
                },
                () -> {
                    PAGInterstitialAdInteractionListener l = listener;
                    if (l != null) l.onAdDismissed();
                });
        PAGInterstitialAdInteractionListener l = listener;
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
