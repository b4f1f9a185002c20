package com.cleversolutions.internal

import android.content.Context
import com.cleversolutions.internal.impl.ManagerImpl
import com.cleversolutions.internal.mediation.MediationInfo
import com.cleversolutions.internal.services.PrefsUtil
import com.google.gson.Gson

/**
 * Settings of one manager, as the settings server sends them. Integer behaviour fields use -1 for
 * "not set".
 */
internal class AdConfigData {
    var networks: Array<MediationInfo> = emptyArray()
    /** Network name to the class name of its NetworkAgent. */
    var adapterNames: Map<String, String>? = null
    var extras: Map<String, String>? = null
    /** Unit prices in the order of [networks]: banner, interstitial and rewarded. */
    var weights = FloatArray(0)
    var priorityWeights = FloatArray(0)
    var rewardWeights = FloatArray(0)

    /** True for settings from the server, and for saved ones while they are current. */
    @Transient
    var isRemote = false

    var loadMode = -1
    /** 1 when the user's region needs GDPR consent before ads load. */
    var gdprConsent = 0
    var ccpaStatus = 0
    var interstitialInterval = -1
    var bannerRefreshInterval = -1
    var sessionLimit = 0
    var adCount = 0
    var muteAd = false
    var testDeviceIds: Array<String>? = null
    var eventMask = 4
    var revenueShare = -1
    var identifier = ""

    /**
     * Keeps these settings for the manager [id], so a later start needs no server.
     */
    fun save(context: Context, id: String) {
        PrefsUtil.getPreferences(context).edit()
            .putString(KEY_SETTINGS + id, Gson().toJson(this))
            .putLong(KEY_TIME + id, System.currentTimeMillis())
            .apply()
    }

    class Factory {
        /**
         * Every manager's saved settings.
         */
        fun saved(context: Context): List<AdConfigData> =
            PrefsUtil.getPreferences(context).all.filter { it.key.startsWith(KEY_SETTINGS) && !it.key.startsWith(KEY_TIME) }
                .mapNotNull { runCatching { Gson().fromJson(it.value as String, AdConfigData::class.java) }.getOrNull() }
        /**
         * The settings saved by the last successful load, or empty ones. They count as remote
         * while younger than a day.
         */
        fun create(context: Context, manager: ManagerImpl): AdConfigData {
            val prefs = PrefsUtil.getPreferences(context)
            val json = prefs.getString(KEY_SETTINGS + manager.id, null) ?: return AdConfigData()
            return try {
                Gson().fromJson(json, AdConfigData::class.java).also {
                    it.isRemote = prefs.getLong(KEY_TIME + manager.id, 0L) + LIFETIME > System.currentTimeMillis()
                }
            } catch (e: Throwable) {
                AdConfigData()
            }
        }
    }

    companion object {
        private const val KEY_SETTINGS = "cas_settings_"
        private const val KEY_TIME = "cas_settings_time_"
        private const val LIFETIME = 24 * 60 * 60 * 1000L
        val settingsFactory = Factory()
    }
}
