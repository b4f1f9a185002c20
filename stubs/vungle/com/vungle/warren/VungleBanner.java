// Stand-in for the Vungle SDK (not served here): a test banner that reports its start and view
// when rendered and its taps as clicks.
package com.vungle.warren;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import standin.AdScreen;

public class VungleBanner extends TextView {
    private final String placementId;
    private a0_2 callback;
    private boolean rendered;

    VungleBanner(Context context, String placementId, AdConfig.AdSize size, a0_2 callback) {
        super(context);
        this.placementId = placementId;
        this.callback = callback;
        setText("Vungle test banner " + size.name());
        setOnClickListener(v -> {
            a0_2 listener = this.callback;
            if (listener != null) listener.onAdClick(placementId);
        });
    }

    public void setAdVisibility(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** The stand-in follows no activity lifecycle, so there is nothing to turn off. */
    public void disableLifeCycleManagement(boolean disable) {
    }

    /** Renders the banner (the SDK's own obfuscated name); the first render reports the view. */
    public void p() {
        if (rendered) return;
        rendered = true;
        AdScreen.post(() -> {
            a0_2 listener = callback;
            if (listener == null) return;
            listener.onAdStart(placementId);
            listener.onAdViewed(placementId);
        });
    }

    /** Releases the banner (the SDK's own obfuscated name): no more callbacks. */
    public void l() {
        callback = null;
    }
}
