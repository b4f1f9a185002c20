// Stand-in for the IronSource SDK (not served here): initializes with any app key, loads one
// interstitial and one rewarded video at a time and shows them as a test ad dialog
// (standin.AdScreen) on the ContextProvider's activity, calling the listeners back on the main
// thread. Each shown ad reports an impression with a revenue to the impression data listeners.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.environment.ContextProvider;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AdScreen;

public final class IronSource {
    private static final int NOT_INITIALIZED = 508;
    private static final int SHOW_FAILED = 509;
    /** Revenue of one test impression, in dollars. */
    private static final double IMPRESSION_REVENUE = 0.001;

    private static volatile boolean initialized;
    private static volatile LevelPlayInterstitialListener interstitialListener;
    private static volatile LevelPlayRewardedVideoManualListener rewardedListener;
    private static volatile AdInfo interstitial;
    private static volatile AdInfo rewarded;
    private static final List<ImpressionDataListener> impressionListeners = new CopyOnWriteArrayList<>();

    private IronSource() {
    }

    public static void init(Activity activity, String appKey, InitializationListener listener) {
        ContextProvider.getInstance().updateActivity(activity);
        AdScreen.post(() -> {
            if (appKey == null || appKey.isEmpty()) {
                listener.onInitializationFailed("App key is empty");
            } else {
                initialized = true;
                listener.onInitializationComplete();
            }
        });
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        if (!impressionListeners.contains(listener)) impressionListeners.add(listener);
    }

    public static void removeImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.remove(listener);
    }

    // region Interstitial
    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    /**
     * Once initialized, each load succeeds at once on the main thread without a network request,
     * and a new load replaces any ad still held.
     */
    public static void loadInterstitial() {
        AdScreen.post(() -> {
            LevelPlayInterstitialListener listener = interstitialListener;
            if (listener == null) return;
            if (!initialized) {
                listener.onAdLoadFailed(new IronSourceError(NOT_INITIALIZED, "Not initialized"));
            } else {
                AdInfo ad = newAd("interstitial");
                interstitial = ad;
                listener.onAdReady(ad);
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitial != null;
    }

    public static void showInterstitial() {
        LevelPlayInterstitialListener listener = interstitialListener;
        AdInfo ad = interstitial;
        interstitial = null;
        if (listener == null) return;
        show(ad, listener::onAdShowFailed, () -> {
            listener.onAdOpened(ad);
            listener.onAdShowSucceeded(ad);
        }, () -> listener.onAdClicked(ad), () -> listener.onAdClosed(ad));
    }
    // endregion

    // region Rewarded video
    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        rewardedListener = listener;
    }

    public static void loadRewardedVideo() {
        AdScreen.post(() -> {
            LevelPlayRewardedVideoManualListener listener = rewardedListener;
            if (listener == null) return;
            if (!initialized) {
                listener.onAdLoadFailed(new IronSourceError(NOT_INITIALIZED, "Not initialized"));
            } else {
                AdInfo ad = newAd("rewarded");
                rewarded = ad;
                listener.onAdReady(ad);
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewarded != null;
    }

    public static void showRewardedVideo() {
        LevelPlayRewardedVideoManualListener listener = rewardedListener;
        AdInfo ad = rewarded;
        rewarded = null;
        if (listener == null) return;
        // This Placement carries no placement name or reward, unlike the SDK's placements, which
        // give the placement name and its reward name and amount.
        Placement placement = new Placement();
        show(ad, listener::onAdShowFailed, () -> listener.onAdOpened(ad),
                () -> listener.onAdClicked(placement, ad),
                () -> {
                    // Closed after watching to the end: the reward comes first.
                    listener.onAdRewarded(placement, ad);
                    listener.onAdClosed(ad);
                });
    }
    // endregion

    private static AdInfo newAd(String instanceId) {
        return new AdInfo(instanceId, UUID.randomUUID().toString());
    }

    private static void show(AdInfo ad, ShowFailure failure, Runnable opened, Runnable click, Runnable close) {
        Activity activity = ContextProvider.getInstance().getActivity();
        if (ad == null) {
            AdScreen.post(() -> failure.onAdShowFailed(new IronSourceError(SHOW_FAILED, "No ads to show"), null));
        } else if (activity == null || activity.isFinishing()) {
            AdScreen.post(() -> failure.onAdShowFailed(new IronSourceError(SHOW_FAILED, "No activity to show on"), ad));
        } else {
            AdScreen.show(activity, "IronSource test ad: " + ad.getInstanceId(), click, close);
            AdScreen.post(() -> {
                opened.run();
                // The impression holds only the instance id, a fixed revenue and a precision,
                // where the SDK's impression data also names the ad network, country, ad unit and
                // more.
                ImpressionData impression = new ImpressionData(ad.getInstanceId(), IMPRESSION_REVENUE, "BID");
                for (ImpressionDataListener listener : impressionListeners) {
                    listener.onImpressionSuccess(impression);
                }
            });
        }
    }

    private interface ShowFailure {
        void onAdShowFailed(IronSourceError error, AdInfo adInfo);
    }
}
