package com.cleversolutions.basement

import android.app.Application

object AppChecks {

    /**
     * False when the application runs in a process other than its main one.
     */
    @JvmStatic
    fun isMainProcess(application: Application): Boolean {
        val process = Application.getProcessName() ?: return true
        return process == application.packageName
    }
}
