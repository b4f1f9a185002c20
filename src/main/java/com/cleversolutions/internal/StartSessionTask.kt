package com.cleversolutions.internal

import android.app.Activity
import com.cleversolutions.internal.services.AppActivityTracker
import com.cleversolutions.internal.services.CasManager

/**
 * Starts a new ad session: counts it and makes [activity] the current one.
 */
internal class StartSessionTask(private val activity: Activity) : Runnable {
    override fun run() {
        (CasManager.service as? AppActivityTracker)?.onActivityResumed(activity)
        CasManager.settings.startSession(activity.applicationContext)
    }
}
