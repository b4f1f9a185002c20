/*
 * Forwards every ad event it receives as an AdEventNames listener to Firebase Analytics, passing
 * the event name and Bundle unchanged to one analytics instance obtained when the logger is built.
 */
package com.cleversolutions.internal.impl

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import com.cleversolutions.basement.AdEventNames
import com.google.firebase.analytics.FirebaseAnalytics

internal class FirebaseEventLogger(context: Context) : AdEventNames.AdEventListener {

    @SuppressLint("MissingPermission")
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    override fun onEvent(eventName: String, content: Bundle) {
        firebaseAnalytics.logEvent(eventName, content)
    }
}
