// Stand-in for the AdMob SDK (not served here): the reward of a watched rewarded ad.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    RewardItem() {
    }
}
