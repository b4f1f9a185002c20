package com.cleversolutions.internal

import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.basement.ListenerList

object TimeUtils {

    /**
     * Text of an ad error code.
     */
    @JvmStatic
    fun getErrorMessage(code: Int): String = when (code) {
        1 -> "Ad are not ready"
        2 -> "No internet connection detected"
        3 -> "No Fill"
        4 -> "Reached cap for user"
        5 -> "Manager is disabled"
        6 -> "Timeout"
        7 -> "Not enough space to display ads"
        8 -> "Invalid configuration"
        9 -> "Interval between impressions has not yet passed"
        10 -> "Ad is already displayed"
        11 -> "Application is not in the foreground"
        1001 -> "Loaded but not cached"
        else -> "Internal error"
    }

    /**
     * Runs every action of [list] once and empties it.
     */
    @JvmStatic
    fun runAll(list: ListenerList<Runnable>) {
        var node = list.first()
        list.clear()
        while (node != null) {
            node.value().run()
            node = node.next()
        }
    }

    /**
     * First delay before an agent that failed to load may try again.
     */
    @JvmStatic
    fun getInitialDelay(settings: AdsSettings): Long = 10_000L
}

/**
 * Names of the network initialization states used by NetworkAgent.
 */
object InitStates {
    @JvmStatic
    fun describe(state: Int): String = when (state) {
        0 -> "Initialized"
        1 -> "Not initialized"
        2 -> "Initializing"
        4 -> "Initialization canceled by timeout"
        5 -> "Initialization failed"
        else -> "Unknown state $state"
    }
}
