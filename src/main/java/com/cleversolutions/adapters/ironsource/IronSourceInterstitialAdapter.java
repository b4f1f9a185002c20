/*
 * Loads and shows an IronSource interstitial through the static IronSource API, registering this
 * adapter as the LevelPlay interstitial listener before each load and as the impression listener
 * before each show.
 */
package com.cleversolutions.adapters.ironsource;

import android.app.Activity;
import android.content.Context;

import com.ironsource.environment.ContextProvider;
import com.ironsource.mediationsdk.IronSource;

public final class IronSourceInterstitialAdapter extends IronSourceBaseAdapter {

    @Override
    protected void onStartImpl() {
        // Resets the stored ad info to null so a new load starts without data from an earlier one.
        setAdInfo(null);
        IronSource.setLevelPlayInterstitialListener(this);
        IronSource.loadInterstitial();
    }

    @Override
    protected void showInternal() {
        if (IronSource.isInterstitialReady()) {
            Context context = getContext();
            // Only an Activity context is passed to the ContextProvider; any other context leaves
            // the provider's activity as it was.
            Activity activity = context instanceof Activity ? (Activity) context : null;
            if (activity != null) ContextProvider.getInstance().updateActivity(activity);
            IronSource.addImpressionDataListener(this);
            IronSource.showInterstitial();
        } else {
            // Reports a show failure instead of calling showInterstitial when the ad is not ready.
            postShowFailure("Ad not ready");
        }
    }

}
