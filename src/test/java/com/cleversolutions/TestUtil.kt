package com.cleversolutions

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper while the SDK's worker thread works, until [condition] holds.
 */
fun waitFor(timeoutMillis: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue("condition not met in $timeoutMillis ms", condition())
}

/**
 * Moves the clock on, letting delayed work on every thread run.
 */
fun advance(millis: Long) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    Thread.sleep(50)
    shadowOf(Looper.getMainLooper()).idle()
}
