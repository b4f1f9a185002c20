// Stand-in for the Pangle SDK (not served here).
package com.bytedance.sdk.openadsdk.api.banner;

public interface PAGBannerAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
