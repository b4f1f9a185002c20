// Stand-in for the AdMob SDK (not served here): loads a test native ad for any
// non-empty ad unit id, calling the listeners back on the main thread. Taps on the asset views of
// the NativeAdView that shows the ad are clicks, reported to the AdListener.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.UUID;

import standin.AdScreen;

public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeListener = builder.nativeListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        AdScreen.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Ad unit id is empty"));
                }
            } else if (nativeListener != null) {
                nativeListener.onNativeAdLoaded(new NativeAd("AdMob test ad: " + adUnitId,
                        "A test native ad", "Install", new ColorDrawable(Color.BLUE),
                        new ResponseInfo(UUID.randomUUID().toString()), adListener) {
                });
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        /** The options do not change the test ad. */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
