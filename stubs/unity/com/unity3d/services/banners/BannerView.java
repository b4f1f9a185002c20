// Stand-in for the Unity Ads SDK (not served here): a test banner that loads at once and reports
// taps as clicks.
package com.unity3d.services.banners;

import android.app.Activity;
import android.widget.TextView;

import standin.AdScreen;

public class BannerView extends TextView {
    public interface IListener {
        void onBannerLoaded(BannerView banner);

        void onBannerClick(BannerView banner);

        void onBannerFailedToLoad(BannerView banner, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView banner);
    }

    private final String placementId;
    private IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        setText("Unity test banner " + size.width + "x" + size.height);
        setOnClickListener(v -> {
            if (listener != null) listener.onBannerClick(this);
        });
    }

    public IListener getListener() {
        return listener;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Loads with no network request and never reports NO_FILL, which a real banner can.
        AdScreen.post(() -> {
            if (listener == null) return;
            if (placementId == null || placementId.isEmpty()) {
                listener.onBannerFailedToLoad(this, new BannerErrorInfo("Placement is empty", BannerErrorCode.NATIVE_ERROR));
            } else {
                listener.onBannerLoaded(this);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
