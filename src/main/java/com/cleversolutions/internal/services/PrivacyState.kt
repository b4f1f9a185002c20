/*
 * Holds the user's GDPR, CCPA and child-directed answers plus session counters, and answers the
 * allow, block and enable checks that networks make through MediationPolicy. CasManager.configure
 * calls load with the stored preferences, and activateManager later calls applyConfig with the
 * loaded settings. Setters that run before load change only memory, and load then writes those
 * values through its editor; after load, the GDPR and CCPA setters save on their own.
 */
package com.cleversolutions.internal.services

import android.content.Context
import android.content.SharedPreferences
import com.cleversolutions.ads.mediation.MediationPolicy
import com.cleversolutions.internal.AdConfigData

/**
 * Privacy and session state behind AdsSettings, told to the networks through [MediationPolicy].
 */
internal class PrivacyState : MediationPolicy {

    /**
     * 0 means no answer. For GDPR, 1 is accepted and 2 declined, as setUserConsent maps them. A
     * CCPA value of 1 turns isAllowed false.
     */
    @Volatile private var gdprStatus = 0
    @Volatile private var ccpaStatus = 0
    @Volatile private var taggedForChildren = 0
    private var consentRegion = false
    private var sessionLimit = 0
    private var sessionCount = 0
    private var adCount = 0
    /**
     * Null until load, so setGdprConsent and setCcpaStatus save nothing before it.
     */
    private var prefs: SharedPreferences? = null

    fun setGdprConsent(status: Int) {
        gdprStatus = status
        prefs?.edit()?.putInt(KEY_GDPR, status)?.apply()
    }

    fun setCcpaStatus(status: Int) {
        ccpaStatus = status
        prefs?.edit()?.putInt(KEY_CCPA, status)?.apply()
    }

    /**
     * No key is written for this value and load reads none, so it holds only for this process.
     */
    fun setTaggedForChildren(value: Int) {
        taggedForChildren = value
    }

    fun setUserConsent(accepted: Boolean) = setGdprConsent(if (accepted) 1 else 2)

    fun getGdprConsent() = gdprStatus

    fun getCcpaStatus() = ccpaStatus

    fun getTaggedForChildren() = taggedForChildren

    /** The settings ask for consent and the user has not answered yet. */
    fun isConsentRequired() = consentRegion && gdprStatus == 0

    fun getSessionLimit() = sessionLimit

    fun getSessionCount() = sessionCount

    fun getAdCount() = adCount

    /**
     * Reads the stored privacy answers and session count; a value set before wins.
     */
    fun load(prefs: SharedPreferences, editor: SharedPreferences.Editor) {
        this.prefs = prefs
        // A status set before load wins. For example, setGdprConsent(1) before configure keeps 1
        // and writes it through the editor, which the caller applies. A 0 takes the stored value.
        if (gdprStatus == 0) gdprStatus = prefs.getInt(KEY_GDPR, 0) else editor.putInt(KEY_GDPR, gdprStatus)
        if (ccpaStatus == 0) ccpaStatus = prefs.getInt(KEY_CCPA, 0) else editor.putInt(KEY_CCPA, ccpaStatus)
        sessionCount = prefs.getInt(KEY_SESSIONS, 0)
    }

    fun applyConfig(config: AdConfigData) {
        consentRegion = config.gdprConsent == 1
        if (config.sessionLimit > 0) sessionLimit = config.sessionLimit
        if (config.adCount > 0) adCount = config.adCount
        // The user's own CCPA answer wins; the settings' value only fills a status still at 0.
        if (ccpaStatus == 0 && config.ccpaStatus > 0) ccpaStatus = config.ccpaStatus
    }

    fun startSession(context: Context) {
        sessionCount++
        PrefsUtil.getPreferences(context).edit().putInt(KEY_SESSIONS, sessionCount).apply()
    }

    /** Personalised ads are allowed unless the user declined or opted out of sale. */
    override fun isAllowed(agentName: String?): Boolean = gdprStatus != 2 && ccpaStatus != 1

    override fun isBlocked(agentName: String?): Boolean = taggedForChildren == 1

    /**
     * Stays false while consentRegion is true and gdprStatus is 0. Either answer, 1 or 2, makes it
     * true again.
     */
    override fun isEnabled(agentName: String?): Boolean = !isConsentRequired()

    private companion object {
        const val KEY_GDPR = "pref_gdpr_consent"
        const val KEY_CCPA = "pref_ccpa_status"
        const val KEY_SESSIONS = "pref_session_count"
    }
}
