package com.cleversolutions.basement;

import android.os.Handler;

/**
 * Task that can be canceled when not in use
 */
public interface CancellableTask extends Runnable {
    /**
     * The handler the task is posted to, so cancel can clear its pending posts.
     */
    void setHandler(Handler handler);
    void cancel();
    boolean isActive();
}
