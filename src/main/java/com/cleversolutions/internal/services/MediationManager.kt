package com.cleversolutions.internal.services

import android.app.Application
import android.util.Log
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.NetworkAgent
import com.cleversolutions.internal.AdConfigData
import java.util.concurrent.ConcurrentHashMap

/**
 * The network adapters of the settings, by network name.
 */
internal object MediationManager {

    val mediations = ConcurrentHashMap<String, NetworkAgent>()

    /** Networks whose initialization waits for another one. */
    var lockedNetworks: MutableList<String>? = null

    fun getMediation(net: String): NetworkAgent? = mediations[net]

    /**
     * Creates the adapter of each network the settings name, gives it the network's unit prices
     * and starts its initialization.
     */
    fun applySettings(config: AdConfigData) {
        config.networks.forEachIndexed { index, info ->
            val agent = mediations[info.name] ?: create(info.name, config.adapterNames?.get(info.name))?.also {
                mediations[info.name] = it
                it.onMuteAdSoundsChanged(CAS.provider.isMuteAd)
                it.onDebugModeChanged(CasManager.isNativeDebug)
            } ?: return@forEachIndexed
            try {
                agent.prepareSettings(info)
            } catch (e: Throwable) {
                agent.warning("Settings of ${info.unitId} failed: $e")
            }

            arrayOf(config.weights, config.priorityWeights, config.rewardWeights).forEachIndexed { type, weights ->
                val price = weights.getOrNull(index) ?: 0f
                if (price > agent.adTypeECPM[type]) agent.adTypeECPM[type] = price
            }
        }
        mediations.values.forEach { it.initialize() }
    }

    /**
     * The adapter class is named in the settings, or is `com.cleversolutions.adapters.<net>.<Net>Adapter`.
     */
    private fun create(net: String, className: String?): NetworkAgent? {
        val name = className ?: "com.cleversolutions.adapters.${net.lowercase()}.${net}Adapter"
        return try {
            Class.forName(name).getDeclaredConstructor().newInstance() as NetworkAgent
        } catch (e: Throwable) {
            Log.w("CAS", "$net adapter not found: $name")
            null
        }
    }

    fun setSoundsMuted(mute: Boolean) {
        mediations.values.forEach { it.onMuteAdSoundsChanged(mute) }
    }

    fun setDebugMode(debug: Boolean) {
        mediations.values.forEach { it.onDebugModeChanged(debug) }
    }

    /**
     * Another process of the app shows no ads: the networks of the saved settings are created
     * and only set that process up.
     */
    fun initSecondProcess(application: Application) {
        AdConfigData.settingsFactory.saved(application).forEach { config ->
            config.networks.forEach { info ->
                if (!mediations.containsKey(info.name)) {
                    create(info.name, config.adapterNames?.get(info.name))?.let { mediations[info.name] = it }
                }
            }
        }
        mediations.values.forEach { it.onInitSecondProcess(application) }
    }
}
