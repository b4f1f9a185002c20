package com.cleversolutions.example

import android.os.Looper
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Starts the example under Robolectric and plays the user, closing each ad it shows; run with
 * -Drobolectric.logging=stdout to see the log.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
                ?.window?.decorView?.findViewWithTag<View>("close")?.performClick()
            Thread.sleep(20)
        }
    }
}
