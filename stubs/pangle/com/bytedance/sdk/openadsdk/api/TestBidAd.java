// Stand-in for the Pangle SDK (not served here): what its test banner, interstitial and rewarded
// ads share. They load for any non-empty slot id once the SDK is initialized, calling back on the
// main thread, bid a fixed 1.0 USD CPM and log the win and loss notices they get.
package com.bytedance.sdk.openadsdk.api;

import android.util.Log;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import standin.AdScreen;

public abstract class TestBidAd implements PangleAd, PAGClientBidding {
    protected final String slotId;

    protected TestBidAd(String slotId) {
        this.slotId = slotId;
    }

    protected static void load(String slotId, BiConsumer<Integer, String> onError, Runnable onLoaded) {
        AdScreen.post(() -> {
            if (!PAGSdk.isInitSuccess()) {
                onError.accept(10000, "Not initialized");
            } else if (slotId == null || slotId.isEmpty()) {
                onError.accept(40006, "Invalid slot id");
            } else {
                onLoaded.run();
            }
        });
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("price", 1.0);
        info.put("tag_id", slotId);
        return info;
    }

    @Override
    public void win(Double price) {
        Log.i("Pangle", "win " + price);
    }

    @Override
    public void loss(Double price, String reason, String winBidder) {
        Log.i("Pangle", "loss " + price + " " + reason + " " + winBidder);
    }
}
