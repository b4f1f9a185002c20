// Stand-in for the Pangle SDK (not served here): the reward of a watched rewarded ad.
package com.bytedance.sdk.openadsdk.api.reward;

public class PAGRewardItem {
    PAGRewardItem() {
    }
}
