// Stand-in for the Pangle SDK (not served here): the auction result of a loaded ad.
package com.bytedance.sdk.openadsdk.api;

public interface PAGClientBidding {
    void win(Double price);

    void loss(Double price, String reason, String winBidder);
}
