package com.cleversolutions

import android.app.Activity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReturnToAppTest {

    private val controller = Robolectric.buildActivity(Activity::class.java).setup()
    private val events = Events()

    private fun leaveAndReturn(pauseMillis: Long) {
        controller.pause()
        advance(pauseMillis)
        controller.resume()
        advance(100)
        Thread.sleep(300)
        advance(100)
    }

    @Test
    fun showsAfterPauseOfTwoSecondsUntilCleared() {
        val manager = testManager(controller.get(), "resume")
        waitFor { manager.isInterstitialReady }
        manager.setGlobalCallback(events)
        manager.clearCallback()
        leaveAndReturn(2500)
        leaveAndReturn(2500)
        assertTrue(events.list.isEmpty())

        manager.setGlobalCallback(events)
        leaveAndReturn(1000)
        assertTrue(events.list.isEmpty())

        leaveAndReturn(2500)
        waitFor { events.list == listOf("shown:Unity") }
    }
}
