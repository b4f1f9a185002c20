package com.cleversolutions.adapters.pangle

import com.bytedance.sdk.openadsdk.api.PAGClientBidding
import com.bytedance.sdk.openadsdk.api.PangleAd

/**
 * A Pangle agent as PangleBidding sees it: the loaded ad, its bidding client and its tag id, all
 * null until an ad is loaded.
 */
interface PangleBidAgent {
    val ad: PangleAd?
    val bidding: PAGClientBidding?
    val tagId: String?
}
