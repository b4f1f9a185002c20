// Stand-in for the Pangle SDK (not served here).
package com.bytedance.sdk.openadsdk.api.interstitial;

public class PAGInterstitialRequest {
    public PAGInterstitialRequest() {
    }
}
