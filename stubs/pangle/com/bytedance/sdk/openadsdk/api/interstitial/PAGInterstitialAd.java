// Stand-in for the Pangle SDK (not served here): a test interstitial (see TestBidAd), shown as a
// test ad dialog (standin.AdScreen).
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.TestBidAd;

import standin.AdScreen;

public class PAGInterstitialAd extends TestBidAd {
    private volatile PAGInterstitialAdInteractionListener listener;

    private PAGInterstitialAd(String slotId) {
        super(slotId);
    }

    public static void loadAd(String slotId, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
        load(slotId, listener::onError, () -> listener.onAdLoaded(new PAGInterstitialAd(slotId)));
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
        // onAdShowed runs at once on the caller's thread, right after the dialog opens.
        PAGInterstitialAdInteractionListener l = listener;
        if (l != null) l.onAdShowed();
    }
}
