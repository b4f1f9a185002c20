// Stand-in for the AdMob SDK (not served here).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
