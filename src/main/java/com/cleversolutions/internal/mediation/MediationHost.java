package com.cleversolutions.internal.mediation;

import android.content.Context;

import com.cleversolutions.ads.AdSize;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.mediation.BaseAgent;

public interface MediationHost {

    Context getContext();

    AdType getAdConfig();

    AdSize getSettings();

    void loadAd(String adapter, BaseAgent agent);

    void cancelRequest(BaseAgent agent);

    void requestAd(String adapter, BaseAgent agent, boolean isRenew);

    /**
     * Helper for callers that omit isRenew; the mask and handler arguments are unused.
     */
    final class DefaultImpls {
        // Default-argument helper: always requests with isRenew = false
        public static void requestAd$default(MediationHost host, String adapter, BaseAgent agent,
                                             boolean isRenew, int mask, Object handler) {
            host.requestAd(adapter, agent, false);
        }
    }
}
