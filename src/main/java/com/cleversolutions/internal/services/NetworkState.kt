package com.cleversolutions.internal.services

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.cleversolutions.basement.Dispatcher
import com.cleversolutions.basement.ListenerList
import com.cleversolutions.internal.TimeUtils

/**
 * Tells whether the device is online, and holds actions back until it is.
 */
internal class NetworkState(context: Context?) : ConnectivityManager.NetworkCallback() {

    private val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    private val waiting = ListenerList<Runnable>()

    init {
        try {
            manager?.registerDefaultNetworkCallback(this)
        } catch (e: Throwable) {
            // Without the permission the state is read on demand only
        }
    }

    val isBound get() = manager != null

    @Suppress("DEPRECATION")
    fun isConnected(): Boolean = manager?.activeNetworkInfo?.isConnected ?: true

    fun queue(action: Runnable) {
        waiting.add(action)
    }

    override fun onAvailable(network: Network) {
        Dispatcher.post { TimeUtils.runAll(waiting) }
    }
}
