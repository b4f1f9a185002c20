package com.cleversolutions.internal.mediation;

import com.cleversolutions.ads.mediation.AdAgent;

public interface MediationListener {

    /**
     * Both callbacks receive the AdAgent whose ad changed visibility.
     */
    void onAdShown(AdAgent agent);

    void onAdHidden(AdAgent agent);

}
