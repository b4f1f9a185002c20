/*
 * Tests managers whose settings come from a local settings server, chosen through the
 * settingsServer mediation extra. A known id starts with its served values and can start again
 * from what it stored once the server is gone. An unknown id, or a stopped server, gives "No
 * connection" until initialize is called again with the server back. remoteManager and
 * settingsServer are also used by the other server-backed tests.
 */
package com.cleversolutions

import android.app.Activity
import com.cleversolutions.ads.AdsManager
import com.cleversolutions.ads.InitResult
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.services.CasManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import settingsserver.SettingsServer
import java.io.File

/** Starts a manager with a real CAS id, whose settings come from [server]. */
fun remoteManager(activity: Activity, server: SettingsServer, id: String, results: MutableList<InitResult>): AdsManager =
    CAS.newManagerBuilder().withCasId(id)
        .withMediationExtras("settingsServer", server.address())
        .withCompletionListener { results += it }
        .initialize(activity)

/**
 * Serves settings from the files under stubs/settings-server/data; port 0 lets the OS choose the
 * port.
 */
fun settingsServer() = SettingsServer(0, File("stubs/settings-server/data"))

@RunWith(RobolectricTestRunner::class)
class RemoteSettingsTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val server = settingsServer()

    @After
    fun stopServer() = server.stop()

    @Test
    fun knownIdStartsWithItsSettingsAndLaterWithoutServer() {
        val results = mutableListOf<InitResult>()
        // Nullable, so the test can drop its only reference later.
        var manager: AdsManager? = remoteManager(activity, server, "com.example.app", results)
        waitFor { results.isNotEmpty() }
        assertNull(results[0].error)
        // 45 is the interstitial interval in com.example.app's served settings.
        assertEquals(45, CAS.provider.interstitialInterval)
        waitFor { manager!!.isRewardedReady }

        // A new process: the manager is gone and the server cannot be reached
        server.stop()
        // With both references cleared, nothing in the test keeps the manager alive.
        manager = null
        CAS.manager = null
        results.clear()
        // GC runs on every round until getManager no longer finds the manager, so the next call
        // builds a new one instead of returning the old one.
        waitFor(10_000) {
            System.gc()
            CasManager.getManager("com.example.app") == null
        }
        // The server is stopped, so this start must rely on the settings stored by the first run.
        val restarted
 = remoteManager(activity, server, "com.example.app", results)
        waitFor { results.isNotEmpty() }
        assertNull(results[0].error)
        waitFor { restarted.isRewardedReady }
    }

    @Test
    fun unknownIdOrStoppedServerGivesNoConnectionUntilRetried() {
        val results = mutableListOf<InitResult>()
        remoteManager(activity, server, "com.example.unknown", results)
        waitFor { results.isNotEmpty() }
        // The id has no settings on the server.
        assertEquals("No connection", results.single().error)

        server.stop()
        results.clear()
        // Started with the server stopped; the manager is kept to compare with the retry.
        val manager = remoteManager(activity, server, "com.example.local", results)
        waitFor { results.isNotEmpty() }
        assertEquals("No connection", results.single().error)

        // Initialized again once the server is back: the settings are asked for again and both
        // listeners hear the success
        val port = server.address().substringAfterLast(':').toInt()
        val restarted = SettingsServer(port, File("stubs/settings-server/data"))
        results.clear()
        try {
            // The same id returns the same manager, which asks for its settings again.
            assertSame(manager, remoteManager(activity, restarted, "com.example.local", results))
            // The listeners of both calls add to the same list, so a full retry gives two entries.
            waitFor { results.size == 2 }
            assertEquals(listOf(null, null), results.map { it.error })
        } finally {
            restarted.stop()
        }
    }
}
