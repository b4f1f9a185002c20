package com.cleversolutions.ads.bidding;

import androidx.annotation.WorkerThread;

import org.json.JSONObject;

/**
 * Callback for receiving bids or errors
 */
public interface BiddingCallback {

    /**
     * Called when a error has occurred.
     */
    @WorkerThread
    void onBidFailed(BidError error);

    /**
     * Called when a bid has received.
     */
    @WorkerThread
    void onBidReceived(JSONObject json);

}
