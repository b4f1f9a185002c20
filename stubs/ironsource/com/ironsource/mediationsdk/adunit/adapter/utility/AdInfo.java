// Stand-in for the IronSource SDK (not served here).
package com.ironsource.mediationsdk.adunit.adapter.utility;

/** A loaded ad: the instance that served it and the auction it won. */
public final class AdInfo {
    private final String instanceId;
    private final String auctionId;

    public AdInfo(String instanceId, String auctionId) {
        this.instanceId = instanceId;
        this.auctionId = auctionId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getAuctionId() {
        return auctionId;
    }
}
