/*
 * Tests how local and remote settings combine, and the consent flow. SettingsTest sets values
 * before init and checks which values hold after com.example.local, then after com.example.app,
 * and that mute shows in the ad. The consent tests start a manager whose settings ask for consent,
 * answer its dialog, and check the stored answer; each is its own class so each gets a fresh
 * Robolectric environment.
 */
package com.cleversolutions

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.cleversolutions.ads.ConsentData
import com.cleversolutions.ads.InitResult
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.R
import com.cleversolutions.internal.services.CasManager
import com.cleversolutions.internal.services.PrefsUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val server = settingsServer()

    @After
    fun stopServer() = server.stop()

    @Test
    fun localValuePersistsRemoteValueWinsAndMuteReachesNetwork() {
        // Left by an earlier run of this app version
        val prefs = PrefsUtil.getPreferences(activity)
        // Banner refresh of 15 is put straight into preferences.
        val editor = prefs.edit().putInt("pref_banner_refresh", 15)
        // Given the open editor before commit, so any changes it makes are committed together with
        // the value.
        PrefsUtil.shouldUpdate(editor, activity, prefs)
        editor.commit()
        // Set in code before any manager starts.
        CAS.provider.interstitialInterval = 30
        val results = mutableListOf<InitResult>()
        remoteManager(activity, server, "com.example.local", results)
        waitFor { results.isNotEmpty() }
        // The value set in code was written to preferences.
        assertEquals(30, prefs.getInt("pref_inter_interval", -1))
        assertEquals(30, CAS.provider.interstitialInterval)
        // com.example.local's settings leave the stored 15 in place.
        assertEquals(15, CAS.provider.bannerRefreshInterval)

        val manager = remoteManager(activity, server, "com.example.app", results)
        waitFor { results.size == 2 }
        // com.example.app's settings replace both values: 45 and 20.
        assertEquals(45, CAS.provider.interstitialInterval)
        assertEquals(20, CAS.provider.bannerRefreshInterval)

        // Set after init, so it reaches the ad as it is shown.
        CAS.provider.isMuteAd = true
        val events = Events()
        waitFor { manager.isInterstitialReady }
        manager.showInterstitial(activity, events)
        waitFor { events.list.isNotEmpty() }
        // The dialog's view tagged "ad" shows the ad's text, which ends with "(muted)" when muted.
        val ad = ShadowDialog.getLatestDialog().window!!.decorView.findViewWithTag<TextView>("ad")
        assertTrue(ad.text.endsWith("(muted)"))
    }
}

/** Starts a manager whose settings ask for consent, with a consent flow. */
private fun consentManager(activity: Activity, results: MutableList<InitResult>) = settingsServer().let { server ->
    CAS.newManagerBuilder().withCasId("com.example.consent")
        .withMediationExtras("settingsServer", server.address())
        .withConsentFlow(ConsentData())
        .withCompletionListener { results += it }
        .initialize(activity)
}

/**
 * Waits for the dialog first, since it may appear only after the settings arrive.
 */
private fun answerConsent(button: Int) {
    waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
    ShadowDialog.getLatestDialog().findViewById<View>(button)!!.performClick()
}

/**
 * Accepting consent stores it and lets init and the held load go on.
 */
@RunWith(RobolectricTestRunner::class)
class ConsentAcceptTest {
    @Test
    fun acceptStoresConsentAndRunsHeldActions() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val results = mutableListOf<InitResult>()
        // In manual load mode, a load asked while the dialog holds init back goes on after it
        CAS.provider.setLoadMode(5)
        val manager = consentManager(activity, results)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Called while the dialog still holds init back.
        manager.loadInterstitialAd()
        answerConsent(R.id.consentAccept)
        waitFor { results.isNotEmpty() && manager.isInterstitialReady }
        // 1 is the stored value after accepting.
        assertEquals(1, CasManager.settings.getGdprConsent())
        assertEquals(1, PrefsUtil.getPreferences(activity).getInt("pref_gdpr_consent", 0))
    }
}

/**
 * Declining consent is stored, and leaving and returning to the activity does not add a second
 * dialog.
 */
@RunWith(RobolectricTestRunner::class)
class ConsentDeclineTest {
    @Test
    fun declineStoresRefusal() {
        // The controller is kept so the activity can be stopped and restarted.
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val results = mutableListOf<InitResult>()
        consentManager(controller.get(), results)
        // Real time for the settings to arrive; no result comes while the dialog is unanswered.
        Thread.sleep(500)
        assertTrue(results.isEmpty())
        // The activity stops and comes back: one dialog stays up
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        controller.pause().stop()
        controller.restart().resume()
        advance(100)
        // Only one dialog shows after stop and restart.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
        answerConsent(R.id.consentDecline)
        waitFor { results.isNotEmpty() }
        // 2 is the stored value after declining.
        assertEquals(2, CasManager.settings.getGdprConsent())
    }
}
