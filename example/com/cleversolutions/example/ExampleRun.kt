package com.cleversolutions.example

import android.content.Intent
import android.os.Looper
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Starts the example under Robolectric and plays the user, closing each ad it shows; run with
 * -Drobolectric.logging=stdout to see the log, and with -DcasId and -DsettingsServer to start
 * it with a real id from the settings server.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java)
        System.getProperty("casId")?.let { intent.putExtra("casId", it) }
        System.getProperty("settingsServer")?.let { intent.putExtra("settingsServer", it) }
        Robolectric.buildActivity(ExampleActivity::class.java, intent).setup()
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
                ?.window?.decorView?.findViewWithTag<View>("close")?.performClick()
            Thread.sleep(20)
        }
    }
}
