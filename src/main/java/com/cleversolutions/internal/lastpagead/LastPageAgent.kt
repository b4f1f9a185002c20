/*
 * Wraps a LastPageAdContent as an ad agent that is always ready, needs no network load, and shows
 * itself by launching LastPageActivity.
 */
package com.cleversolutions.internal.lastpagead

import android.content.Intent
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.internal.mediation.MediationHost
import com.cleversolutions.internal.mediation.MediationInfo
import com.cleversolutions.internal.services.CasManager

internal class LastPageAgent(
    val content: LastPageAdContent,
    mediationManager: MediationHost
) : AdAgent() {

    init {
        // Connectivity is checked once, at construction, and only labels the mediation info; the
        // price is 0.0.
        val net = CasManager.networkState.isConnected()
        setup(
            mediationManager,
            0.0,
            MediationInfo("LastPage", if (net) "WithNet" else "NoNet", level = 12)
        )
        state = 2
    }

    override fun isReady(): Boolean = true

    override fun onStartImpl() {
        onAdLoaded()
    }

    override fun showInternal() {
        try {
            val activity = this.activity
            // This is set before startActivity because LastPageActivity reads the holder in its
            // field initializer; if the launch fails, the holder is cleared and a show failure is
            // posted.
            LastPageAdHolder.current = this
            val intent = Intent(activity, LastPageActivity::class.java)
            activity.startActivity(intent)
        } catch (e: Throwable) {
            LastPageAdHolder.current = null
            postShowFailure(e.toString())
        }
    }

    override val nativeSdkVersion: String get() = ""

    override fun dispose() {
        super.dispose()
        LastPageAdHolder.current = null
    }
}
