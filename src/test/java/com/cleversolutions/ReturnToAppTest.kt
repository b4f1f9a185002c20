/*
 * Checks the interstitial shown when the user comes back to the app. leaveAndReturn pauses and
 * resumes the activity, moving the SDK's clock and the wall clock separately. The show needs a
 * global callback, a pause longer than 2 s and more than 10 s since the last return.
 */
package com.cleversolutions

import android.app.Activity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReturnToAppTest {

    /**
     * The controller is kept, not only its activity, so pause and resume can be driven.
     */
    private val controller = Robolectric.buildActivity(Activity::class.java).setup()
    private val events = Events()

    /** The 2 s pause timer runs on the SDK's clock, the 10 s postponement on the wall clock. */
    private fun leaveAndReturn(pauseMillis: Long, awayMillis: Long = 0) {
        controller.pause()
        // Moves the looper clock, which runs the pause timer.
        advance(pauseMillis)
        // Real time, which the postponement is measured in.
        Thread.sleep(awayMillis)
        controller.resume()
        // Clock, real time and clock again, so work handed between the worker thread and the main
        // looper gets to finish.
        advance(100)
        Thread.sleep(300)
        advance(100)
    }

    @Test
    fun showsAfterPauseAndPostponementUntilCleared() {
        val manager = testManager(controller.get(), "resume")
        waitFor { manager.isInterstitialReady }
        manager.setGlobalCallback(events)
        // Clearing the callback turns the return ad off even after a long pause.
        manager.clearCallback()
        leaveAndReturn(2500, 11_000)
        assertTrue(events.list.isEmpty())

        manager.setGlobalCallback(events)
        // 1 s is shorter than the 2 s pause timer, so nothing shows.
        leaveAndReturn(1000)
        assertTrue(events.list.isEmpty())
        // Back within the postponement
        leaveAndReturn(2500)
        assertTrue(events.list.isEmpty())

        // A 2.5 s pause and more than 10 s away meet both conditions.
        leaveAndReturn(2500, 11_000)
        waitFor { events.list == listOf("shown:Unity") }
    }
}
