/*
 * Loads and shows an IronSource rewarded video through the static IronSource API, registering this
 * adapter as the manual rewarded listener before each load and as the impression listener before
 * each show.
 */
package com.cleversolutions.adapters.ironsource;

import android.app.Activity;
import android.content.Context;

import com.ironsource.environment.ContextProvider;
import com.ironsource.mediationsdk.IronSource;

public final class IronSourceRewardedAdapter extends IronSourceBaseAdapter {

    @Override
    protected void onStartImpl() {
        // Resets the stored ad info to null before a fresh load.
        setAdInfo(null);
        IronSource.setLevelPlayRewardedVideoManualListener(this);
        IronSource.loadRewardedVideo();
    }

    @Override
    protected void showInternal() {
        if (IronSource.isRewardedVideoAvailable()) {
            Context context = getContext();
            // Only an Activity context updates the ContextProvider; other contexts are skipped.
            Activity activity = context instanceof Activity ? (Activity) context : null;
            if (activity != null) ContextProvider.getInstance().updateActivity(activity);
            IronSource.addImpressionDataListener(this);
            IronSource.showRewardedVideo();
        } else {
            // When no rewarded video is available, a show failure is reported and nothing is
            // shown.
            postShowFailure("Ad not ready");
        }
    }
}
