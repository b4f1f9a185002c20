package com.cleversolutions.example

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the example under Robolectric; run with -Drobolectric.logging=stdout to see its log.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
