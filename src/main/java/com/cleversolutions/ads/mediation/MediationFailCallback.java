/*
 * Receives the agent whose ad failed, together with an integer reason code.
 */
package com.cleversolutions.ads.mediation;

public interface MediationFailCallback {
    void onAdFailed(BaseAgent agent, int reason);
}
