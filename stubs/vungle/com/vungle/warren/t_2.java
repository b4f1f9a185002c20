// Stand-in for the Vungle SDK (not served here): the load callback, under the SDK's own
// obfuscated name.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface t_2 {
    void onAdLoad(String placementId);

    void onError(String placementId, VungleException exception);
}
