// Stand-in for the AppLovin MAX SDK (not served here): one network's answer in a waterfall.
package com.applovin.mediation;

import android.os.Bundle;

public class MaxNetworkResponseInfo {
    private final MaxMediatedNetworkInfo mediatedNetwork;
    private final MaxError error;
    private final Bundle credentials;

    public MaxNetworkResponseInfo(MaxMediatedNetworkInfo mediatedNetwork, MaxError error, Bundle credentials) {
        this.mediatedNetwork = mediatedNetwork;
        this.error = error;
        this.credentials = credentials;
    }

    public MaxMediatedNetworkInfo getMediatedNetwork() {
        return mediatedNetwork;
    }

    /** Null when the network answered with an ad. */
    public MaxError getError() {
        return error;
    }

    public Bundle getCredentials() {
        return credentials;
    }
}
