package com.cleversolutions.internal.mediation;

import com.cleversolutions.ads.mediation.AdAgent;

public interface MediationListener {

    /**
     * Both callbacks receive the AdAgent whose load has ended, in failure or with content.
     */
    void onAgentFailedToLoad(AdAgent agent);

    void onAgentLoaded(AdAgent agent);

}
