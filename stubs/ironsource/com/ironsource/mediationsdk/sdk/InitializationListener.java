// Stand-in for the IronSource SDK (not served here).
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(String message);
}
