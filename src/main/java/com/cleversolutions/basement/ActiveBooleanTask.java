/*
 * Runnable that calls invoke on each run while active and turns itself off when invoke returns
 * false. cancel clears the flag and removes handler messages that use this task as their token.
 * setHandler stores the handler and turns the task back on.
 */
package com.cleversolutions.basement;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;

/**
 * This task can be executed many times with the returned result for false do not execute again
 */
public abstract class ActiveBooleanTask implements Function0<Boolean>, CancellableTask {

    private Handler handler;
    private final AtomicBoolean active = new AtomicBoolean(true);

    @Override
    public final void cancel() {
        // getAndSet means only the cancel that flips the flag touches the handler; later calls do
        // nothing.
        if (active.getAndSet(false)) {
            Handler handler = this.handler;
            if (handler != null) {
                handler.removeCallbacksAndMessages(this);
            }
        }
    }

    @Override
    public final void setHandler(Handler handler) {
        this.handler = handler;
        // Assigning a handler re-activates a task that was cancelled or had finished.
        active.set(true);
    }

    @Override
    public void run() {
        // Once inactive, invoke is no longer called, so a false result stops all later runs until
        // setHandler is called again.
        if (active.get() && !invoke()) {
            active.set(false);
        }
    }

    @Override
    public final boolean isActive() {
        return active.get();
    }
}
