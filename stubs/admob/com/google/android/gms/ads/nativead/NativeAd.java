// Stand-in for the AdMob SDK (not served here): a loaded native ad with its text
// assets and icon. Taps on the asset views it is registered with are reported to its AdListener.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    private final String headline;
    private final String body;
    private final String callToAction;
    private final Drawable icon;
    private final ResponseInfo responseInfo;
    private volatile AdListener listener;

    protected NativeAd(String headline, String body, String callToAction, Drawable icon,
                       ResponseInfo responseInfo, AdListener listener) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
        this.responseInfo = responseInfo;
        this.listener = listener;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Drawable getIcon() {
        return icon;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** A test ad earns nothing, so no paid event follows. */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    public void destroy() {
        listener = null;
    }

    void performClick() {
        AdListener listener = this.listener;
        if (listener != null) listener.onAdClicked();
    }
}
