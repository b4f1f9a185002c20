package com.cleversolutions.internal.services

import android.app.Activity

/**
 * Activity events passed on by ActivityLifecycleTracker; each has an empty default.
 */
internal interface ActivityListener {
    fun onActivityResumed(activity: Activity) {}
    fun onActivityStopped(activity: Activity) {}
    fun onActivityDestroyed(activity: Activity) {}
}
