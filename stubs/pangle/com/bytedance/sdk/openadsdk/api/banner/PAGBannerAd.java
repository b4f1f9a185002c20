// Stand-in for the Pangle SDK (not served here): a test banner (see TestBidAd), a plain text view
// that reports taps as clicks.
package com.bytedance.sdk.openadsdk.api.banner;

import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.api.TestBidAd;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

public class PAGBannerAd extends TestBidAd {
    private final TextView bannerView;
    private volatile PAGBannerAdInteractionListener listener;

    private PAGBannerAd(String slotId, PAGBannerSize size) {
        super(slotId);
        bannerView = new TextView(PAGSdk.getContext());
        bannerView.setText("Pangle test banner " + size.width + "x" + size.height);
        bannerView.setOnClickListener(v -> {
            PAGBannerAdInteractionListener l = listener;
            if (l != null) l.onAdClicked();
        });
    }

    public static void loadAd(String slotId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        load(slotId, listener::onError, () -> listener.onAdLoaded(new PAGBannerAd(slotId, request.size)));
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
        this.listener = listener;
    }

    public View getBannerView() {
        return bannerView;
    }

    /**
     * Only the listener is dropped in this stub, and onAdShowed and onAdDismissed are never called
     * for the banner, unlike the SDK, which reports a banner impression through onAdShowed.
     */
    public void destroy() {
        listener = null;
    }
}
