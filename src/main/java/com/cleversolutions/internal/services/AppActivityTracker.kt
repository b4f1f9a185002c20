/*
 * Keeps weak references to the app's activities, so ad code can find the foreground one without
 * keeping activities alive. Resume events move an activity to the end of the list and record it as
 * lastActivity. Destroy events compact the list. getCurrentActivity prefers lastActivity, then
 * scans from the newest entry and prunes dead ones. Both mutations are skipped while FullscreenAd
 * reports blocked.
 */
package com.cleversolutions.internal.services

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import com.cleversolutions.ads.mediation.ActivityProvider
import com.cleversolutions.internal.content.FullscreenAd
import java.lang.ref.WeakReference

internal class AppActivityTracker(
    private val application: Application?,
    activity: Activity?
) : ActivityProvider, ActivityListener {

    /**
     * Ordered from oldest to most recent resume, and guarded by its own monitor in every method
     * that touches it.
     */
    private val activities = ArrayList<WeakReference<Activity>>()
    private var lastActivity: WeakReference<Activity>? = null
    /**
     * Both this and getApplication throw ActivityNotFoundException when no Application was
     * supplied.
     */
    override fun getContext(): Context
        = application ?: throw ActivityNotFoundException()
    override fun getActivity(): Activity
        = getCurrentActivity() ?: throw ActivityNotFoundException()

    init {
        if (activity != null)
            activities.add(WeakReference(activity))
    }

    override fun getCurrentActivity(): Activity? {
        // Fast path: returns the last resumed activity if it is still alive and not finishing.
        lastActivity?.get()?.takeIf { !it.isFinishing }?.let { return it }
        synchronized(activities) {
            for (i in activities.lastIndex downTo 0) {
                val act = activities[i].get()
                if (act != null && !act.isFinishing) {
                    return act
                }
                // Collected or finishing entries are removed during the scan. Walking the indices
                // downward keeps each removal from shifting entries still to be visited.
                activities.removeAt(i)
            }
        }
        // When no live entry remains, falls back to lastActivity even if it is finishing, or
        // returns null.
        return lastActivity?.get()
    }

    override fun getApplication(): Application {
        return application ?: throw ActivityNotFoundException()
    }

    override fun getAppContext(): Context? {
        return application
    }

    override fun onActivityResumed(activity: Activity) {
        if (FullscreenAd.isBlocked()) return
        // A repeated resume of the current activity leaves the order untouched.
        if (lastActivity?.get() == activity) return
        synchronized(activities) {
            var copySize = 0
            // Compacts in place while dropping entries for this activity. For [A,B,C] with B
            // resumed, the list becomes [A,C,C] with copySize 2, and slot 2 is then overwritten,
            // giving [A,C,B]. An activity not yet listed leaves copySize equal to the size and is
            // appended.
            for (i in 0..activities.lastIndex) {
                // Skip existing references to this activity
                if (activities[i].get() != activity) {
                    if (i != copySize)
                        activities[copySize] = activities[i]
                    copySize++
                }
            }
            val newValue = WeakReference(activity)
            // Is new Activity?
            if (copySize == activities.size)
                activities.add(newValue)
            else
                activities[copySize] = newValue
            lastActivity = newValue
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (FullscreenAd.isBlocked()) return
        synchronized(activities) {
            var copySize = 0
            for (i in 0..activities.lastIndex) {
                // Keep live activities other than the destroyed one
                activities[i].get()?.also {
                    // Finishing activities are dropped along with the destroyed one and collected
                    // references.
                    if (activity != it && !it.isFinishing) {
                        // Copy activity
                        if (copySize != i)
                            activities[copySize] = activities[i]
                        copySize++
                    }
                }
            }
            // Trims the tail left over after compaction.
            while (activities.size > copySize) {
                activities.removeAt(activities.lastIndex)
            }
            // The newest surviving entry becomes lastActivity, or null when the list is empty.
            lastActivity = activities.lastOrNull()
        }
    }

}
