/*
 * Holds the app's ad settings, some in memory and some delegated to CasManager and
 * MediationManager. Privacy values (CCPA, GDPR, children tagging) and the session counters go
 * straight to CasManager.settings. Intervals, load mode and the two boolean flags live in fields
 * where -1 or null marks "never set", and the getters swap in defaults for those cases.
 * saveRemoteSettings merges these fields with remote config and SharedPreferences. For each
 * interval, a remote value wins, otherwise an explicitly set local value is saved, otherwise the
 * stored value may be read back.
 */
package com.cleversolutions.internal.impl

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.bidding.ErrorLogger
import com.cleversolutions.ads.bidding.StringConcat
import com.cleversolutions.ads.mediation.StringBuilderFactory
import com.cleversolutions.internal.AdConfigData
import com.cleversolutions.internal.content.FullscreenAd
import com.cleversolutions.internal.services.CasManager
import com.cleversolutions.internal.services.MediationManager
import com.cleversolutions.internal.services.PrefsUtil

internal class PrivacySettingsImpl : AdsSettings {

    private var muteAd = false
    /**
     * -1 means unset. The setter never stores a negative value, so once set, the getter's default
     * no longer applies.
     */
    private var bannerRefreshInterval = -1
    private var interstitialInterval = -1
    /**
     * Null means unset. The two boolean getters read null differently: analytics defaults to off,
     * and inter-for-rewarded defaults to on.
     */
    private var collectAnalytics: Boolean? = null
    private var allowInterForRewarded: Boolean? = null
    private var loadMode = -1
    private var testDeviceIds: Set<String> = HashSet()


    override fun setCcpaStatus(status: Int) {
        if (CasManager.isNativeDebug) {
            StringBuilderFactory.newBuilder("CCPA User opt ").append(
                when (status) {
                    1 -> "OUT sale"
                    2 -> "IN sale"
                    else -> "undefined"
                }
            )
        }
        // The status code reaches CasManager.settings unchanged, whatever its value. Only the
        // debug text maps 1 and 2.
        CasManager.settings.setCcpaStatus(status)
    }

    override fun setTaggedForChildren(value: Int) {
        if (CasManager.isNativeDebug) {
            val audience = when (value) {
                1 -> "Children"
                2 -> "NOT Children"
                else -> "Undefined"
            }
            StringBuilder().append("User data privacy set tagged for ").append(audience).append(" audience")
        }
        CasManager.settings.setTaggedForChildren(value)
    }

    override fun resetSessionTime() {
        // Marks the current time as the last interstitial display. Interval checks based on that
        // timestamp then count from now.
        FullscreenAd.lastInterstitialTime.set(System.currentTimeMillis())
    }

    override fun setMuteAd(mute: Boolean) {
        // MediationManager is notified only when the value actually changes, so repeated calls
        // with the same value do nothing.
        if (muteAd != mute) {
            muteAd = mute
            if (CasManager.isNativeDebug) StringBuilder().append("Mute ad changed to ").append(mute)
            MediationManager.setSoundsMuted(mute)
        }
    }

    override fun getTestDeviceIds(): Set<String> {
        return testDeviceIds
    }

    override fun setTestDeviceIds(value: Set<String>) {
        // CasManager.testMode still being null is taken to mean initialization has not happened.
        // After that, the new IDs are rejected with an error log and the old set stays.
        if (CasManager.testMode == null) testDeviceIds = value
        else Log.e("CAS", "Test device IDs cannot be applied after initialization MediationManager!")
    }

    override fun setGdprConsent(status: Int) {
        if (CasManager.isNativeDebug) {
            StringBuilderFactory.newBuilder("GDPR User consent ").append(
                when (status) {
                    1 -> "accepted"
                    2 -> "denied"
                    else -> "undefined"
                }
            )
        }
        CasManager.settings.setGdprConsent(status)
    }

    override fun getBannerRefreshInterval(): Int {
        // With no value set this returns 30. After setBannerRefreshInterval(-5) the field is 0, so
        // this returns 0, not 30.
        return if (bannerRefreshInterval < 0) 30
        else bannerRefreshInterval
    }

    override fun getInterstitialInterval(): Int {
        return if (interstitialInterval < 0) 0
        else interstitialInterval
    }

    @SuppressLint("WrongConstant")
    override fun getLoadMode(): Int {
        return if (loadMode < 0) 2
        else loadMode
    }

    override fun setBannerRefreshInterval(seconds: Int) {
        // Zero and negative inputs are both stored as 0, which also marks the value as explicitly
        // set for saveRemoteSettings.
        bannerRefreshInterval = if (seconds <= 0) 0 else seconds
    }

    override fun setInterstitialInterval(seconds: Int) {
        interstitialInterval = if (seconds <= 0) 0 else seconds
    }

    override fun isCollectAnalytics(): Boolean {
        return collectAnalytics == true
    }

    override fun setCollectAnalytics(enable: Boolean) {
        collectAnalytics = enable
    }

    override fun getSessionLimit(): Int {
        return CasManager.settings.getSessionLimit()
    }

    override fun getSessionCount(): Int {
        return CasManager.settings.getSessionCount()
    }

    override fun getAdCount(): Int {
        return CasManager.settings.getAdCount()
    }

    override fun getDebugMode(): Boolean {
        return CasManager.isNativeDebug
    }

    override fun setDebugMode(enable: Boolean) {
        CasManager.setDebugMode(enable)
    }

    override fun isMuteAd(): Boolean {
        return muteAd
    }

    override fun isAllowInterForRewarded(): Boolean {
        return allowInterForRewarded != false
    }

    override fun setAllowInterForRewarded(allow: Boolean) {
        allowInterForRewarded = allow
    }

    override fun setLoadMode(mode: Int) {
        // Stored as given, with no clamping. A negative mode leaves the getter returning its
        // default of 2.
        loadMode = mode
    }

    fun saveRemoteSettings(context: Context, remote: AdConfigData) {
        try {
            val prefs = PrefsUtil.getPreferences(context)
            val editor = prefs.edit()
            // The override flag decides whether stored preference values are read back into fields
            // that neither the remote config nor a local setter provided.
            val override = PrefsUtil.shouldUpdate(editor, context, prefs)

            val remoteBanner = remote.bannerRefreshInterval
            // A remote value of 0 or more always wins and goes through the setter. Otherwise a
            // locally set value is persisted, and otherwise the stored one may be loaded. For
            // example, remote -1 with a local 45 writes 45 to pref_banner_refresh.
            if (remoteBanner > -1) {
                setBannerRefreshInterval(remoteBanner)
                if (CasManager.isNativeDebug) {
                    StringBuilder().append("The interval display Banner between load next Ad changed to ")
                        .append(remote.bannerRefreshInterval).append(" seconds by Remote Settings")
                }
            } else if (bannerRefreshInterval > -1) {
                editor.putInt("pref_banner_refresh", bannerRefreshInterval)
            } else if (override) {
                // Assigned raw like the interstitial interval, so a missing key keeps the default.
                bannerRefreshInterval = prefs.getInt("pref_banner_refresh", -1)
            }

            val remoteInter = remote.interstitialInterval
            if (remoteInter > -1) {
                setInterstitialInterval(remoteInter)
                if (CasManager.isNativeDebug) {
                    StringBuilder().append("The interval between impressions Interstitial Ad changed to ")
                        .append(remote.interstitialInterval).append(" seconds by Remote Settings")
                }
            } else if (interstitialInterval > -1) {
                editor.putInt("pref_inter_interval", interstitialInterval)
            } else if (override) {
                interstitialInterval = prefs.getInt("pref_inter_interval", -1)
            }

            // Load mode has no remote source: it is either persisted from the local value or
            // restored from preferences.
            if (loadMode > -1) {
                editor.putInt("pref_load_mode", loadMode)
            } else if (override) {
                loadMode = prefs.getInt("pref_load_mode", -1)
            }

            // The current field value is passed in along with the key. Whatever PrefsUtil returns
            // replaces the field only when override is set.
            PrefsUtil.readBoolean(
                editor, prefs, "pref_collect_analytics", collectAnalytics
            )?.let { value ->
                if (override) collectAnalytics = value
            }

            PrefsUtil.readBoolean(
                editor, prefs, "pref_allow_inter_for_rew", allowInterForRewarded
            )?.let { value ->
                if (override) allowInterForRewarded = value
            }

            // The edits are written asynchronously and in one batch. If an exception is thrown
            // before this line, no edits are written.
            editor.apply()
        } catch (e: Throwable) {
            ErrorLogger.logError(e, StringConcat.concat("Edit CAS Prefs failed", ": "), "CAS", e)
        }
    }
}
