// Stand-in for the Pangle SDK (not served here): a test banner, a plain text view that loads at
// once for any non-empty slot id and reports taps as clicks. Its win and loss notices are logged.
package com.bytedance.sdk.openadsdk.api.banner;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.api.PAGClientBidding;
import com.bytedance.sdk.openadsdk.api.PangleAd;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

import java.util.HashMap;
import java.util.Map;

import standin.AdScreen;

public class PAGBannerAd implements PangleAd, PAGClientBidding {
    private final String slotId;
    private final TextView bannerView;
    private volatile PAGBannerAdInteractionListener listener;

    private PAGBannerAd(String slotId, PAGBannerSize size) {
        this.slotId = slotId;
        bannerView = new TextView(PAGSdk.getContext());
        bannerView.setText("Pangle test banner " + size.width + "x" + size.height);
        bannerView.setOnClickListener(v -> {
            PAGBannerAdInteractionListener l = listener;
            if (l != null) l.onAdClicked();
        });
    }

    public static void loadAd(String slotId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        AdScreen.post(() -> {
            if (!PAGSdk.isInitSuccess()) {
                listener.onError(10000, "Not initialized");
            } else if (slotId == null || slotId.isEmpty()) {
                listener.onError(40006, "Invalid slot id");
            } else {
                listener.onAdLoaded(new PAGBannerAd(slotId, request.size));
            }
        });
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
        this.listener = listener;
    }

    public View getBannerView() {
        return bannerView;
    }

    public void destroy() {
        listener = null;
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
