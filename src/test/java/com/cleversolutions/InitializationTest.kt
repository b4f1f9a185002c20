/*
 * Covers manager setup through CAS.newManagerBuilder: test-mode init, reuse of a manager for a
 * repeated CAS id, an empty id with and without a listener, and session counting. The init helper
 * adds a completion listener only when a results list is given. Results are awaited with waitFor,
 * since completion may come after initialize returns.
 */
package com.cleversolutions

import android.app.Activity
import com.cleversolutions.ads.AdsManager
import com.cleversolutions.ads.InitResult
import com.cleversolutions.ads.android.CAS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitializationTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * With results null, no listener is set, as the first call in the reuse test needs.
     */
    private fun init(id: String, results: MutableList<InitResult>? = null): AdsManager {
        val builder = CAS.newManagerBuilder().withTestAdMode(true).withCasId(id)
        results?.let { list -> builder.withCompletionListener { list.add(it) } }
        return builder.initialize(activity)
    }

    @Test
    fun testModeInitializesAndCompletes() {
        val results = mutableListOf<InitResult>()
        val manager = init("demo", results)
        waitFor { results.isNotEmpty() }
        assertNull(results[0].error)
        // The result names the manager that initialize returned, and CAS.manager points at it too.
        assertSame(manager, results[0].manager)
        assertSame(manager, CAS.manager)
        assertEquals("demo", manager.id)
    }

    @Test
    fun sameIdGivesSameManagerAndTellsLateListener() {
        val first = init("twice")
        val results = mutableListOf<InitResult>()
        // The same id returns the existing instance. A listener added by the second call still
        // hears the completion.
        assertSame(first, init("twice", results))
        waitFor { results.isNotEmpty() }
        assertSame(first, results[0].manager)
    }

    @Test
    fun emptyIdWithoutTestMode() {
        // With no id, no test mode and no listener, initialize throws.
        val error = runCatching { CAS.newManagerBuilder().initialize(activity) }.exceptionOrNull()
        assertTrue(error is RuntimeException)

        val results = mutableListOf<InitResult>()
        // With a listener, the same setup returns a manager instead of throwing. The error comes
        // at once, since single() is read with no waitFor.
        val manager = CAS.newManagerBuilder().withCompletionListener { results.add(it) }.initialize(activity)
        assertNotNull(results.single().error)
        assertSame(manager, results[0].manager)
        assertFalse(manager.isInterstitialReady)
        // A manager without a valid id gets the id "Invalid".
        assertEquals("Invalid", manager.id)
    }

    @Test
    fun startSessionCountsSessions() {
        init("session")
        // Read after init so only the startSession call is counted.
        val before = CAS.provider.sessionCount
        CAS.startSession(activity)
        waitFor { CAS.provider.sessionCount == before + 1 }
    }
}
