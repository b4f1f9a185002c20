// Stand-in for the Vungle SDK (not served here): the play callback, under the SDK's own
// obfuscated name.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface a0_2 {
    void creativeId(String creativeId);

    void onAdStart(String placementId);

    void onAdEnd(String placementId);

    void onAdEnd(String placementId, boolean completed, boolean isCTAClicked);

    void onAdClick(String placementId);

    void onAdRewarded(String placementId);

    void onAdLeftApplication(String placementId);

    void onAdViewed(String placementId);

    void onError(String placementId, VungleException exception);
}
