/*
 * Runs once as a Runnable to build the settings request and dispatch it, and gets the reply
 * through onResponse. The reply is handled on the worker thread. A status of 200 with parseable
 * settings is marked remote, saved under the manager id and handed to the manager. Any other
 * outcome calls cancelInit.
 */
package com.cleversolutions.internal

import android.content.Context
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.Dispatcher
import com.cleversolutions.internal.impl.ManagerImpl
import com.cleversolutions.internal.services.CasManager
import com.cleversolutions.internal.services.HttpResult
import com.cleversolutions.internal.services.NetworkRequestTask
import com.google.gson.Gson
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

/**
 * Requests the manager's settings from the settings server, whose address is the mediation extra
 * [SERVER_KEY], and hands them to the manager; any failure cancels the initialization.
 */
internal class InitTask(
    private val context: Context,
    private val manager: ManagerImpl,
    private val enabledTypes: Int,
    private val frameworkName: String?,
    private val frameworkVersion: String?
) : Runnable, NetworkRequestTask.ResponseListener {

    override fun run() {
        // The address comes from the SERVER_KEY metadata. The manager id is added as a path
        // segment, followed by types, framework ("Native" when none), frameworkVersion and sdk.
        // For example, manager id "demo" becomes the last path segment.
        val url = CasManager.getMetadata(SERVER_KEY)?.toHttpUrlOrNull()?.newBuilder()
            ?.addPathSegment(manager.id)
            ?.addQueryParameter("types", enabledTypes.toString())
            ?.addQueryParameter("framework", frameworkName ?: "Native")
            ?.addQueryParameter("frameworkVersion", frameworkVersion ?: "")
            ?.addQueryParameter("sdk", CAS.version)
            ?.build()
        // The metadata is missing or is not a valid HTTP URL, so no request is made.
        if (url == null) {
            manager.cancelInit()
            return
        }
        NetworkRequestTask(Request.Builder().url(url), this).dispatch()
    }

    override fun onResponse(result: HttpResult) {
        // The reply may arrive on any thread. Posting moves all parsing and manager calls onto the
        // worker thread.
        Dispatcher.post {
            val config = try {
                // Any status but 200 fails. A missing body parses as an empty string, which Gson
                // turns into null, so it also cancels.
                if (result.statusCode != 200) null
                else Gson().fromJson(String(result.body ?: ByteArray(0)), AdConfigData::class.java)
            } catch (e: Throwable) {
                null
            }
            if (config == null) {
                manager.cancelInit()
            } else {
                // isRemote is transient and is not saved. It is set here because it is true for
                // fresh server settings.
                config.isRemote = true
                // Saving comes before the hand-off, so a later start can read these settings back
                // through AdConfigData.Factory.
                config.save(context, manager.id)
                manager.onSettingsLoaded(config)
            }
        }
    }

    companion object {
        const val SERVER_KEY = "settingsServer"
    }
}
