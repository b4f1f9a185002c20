// Stand-in for the Tapjoy SDK (not served here): a placement that is ready as soon as it is
// requested, unless its name is empty, and calls its listeners back on the main thread.
package com.tapjoy;

import standin.AdScreen;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private volatile boolean contentAvailable;
    private volatile boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void requestContent() {
        // Unlike the real SDK, which fetches content over the network, this stub makes content
        // ready at once on the main thread, without checking Tapjoy.isConnected.
        AdScreen.post(() -> {
            if (name == null || name.isEmpty()) {
                listener.onRequestFailure(this, new TJError(400, "Placement name is empty"));
                return;
            }
            contentAvailable = true;
            contentReady = true;
            listener.onRequestSuccess(this);
            listener.onContentReady(this);
        });
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        if (!contentReady) {
            if (videoListener != null) videoListener.onVideoError(this, "Content is not ready");
            return;
        }
        contentReady = false;
        AdScreen.show(Tapjoy.getActivity(), "Tapjoy test ad: " + name,
                () -> listener.onClick(this),
                () -> {
                    if (videoListener != null) videoListener.onVideoComplete(this);
                    listener.onContentDismiss(this);
                });
        listener.onContentShow(this);
        if (videoListener != null) videoListener.onVideoStart(this);
    }
}
