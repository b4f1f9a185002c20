package com.cleversolutions.internal.services

import android.content.Context
import android.content.SharedPreferences
import com.cleversolutions.ads.AdSize

internal object PrefsUtil {

    private const val KEY_APP_VERSION = "pref_app_version"

    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("com.cleversolutions.ads.file", Context.MODE_PRIVATE)

    /**
     * True when the stored values were written by this version of the app and may be read back.
     * After an update the new version is written through [editor] and false is returned.
     */
    fun shouldUpdate(editor: SharedPreferences.Editor, context: Context, prefs: SharedPreferences): Boolean {
        val version = try {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: Throwable) {
            0
        }
        if (prefs.getInt(KEY_APP_VERSION, -1) == version) return true
        editor.putInt(KEY_APP_VERSION, version)
        return false
    }

    /**
     * Saves a set [value] and returns null; with no value returns the stored one, if any.
     */
    fun readBoolean(editor: SharedPreferences.Editor, prefs: SharedPreferences, key: String, value: Boolean?): Boolean? {
        if (value != null) {
            editor.putBoolean(key, value)
            return null
        }
        return if (prefs.contains(key)) prefs.getBoolean(key, false) else null
    }

    fun saveBannerSize(prefs: SharedPreferences, context: Context, size: AdSize) {
        prefs.edit().putString("pref_banner_size", size.toString()).apply()
    }

    fun saveEnabledTypes(prefs: SharedPreferences, context: Context, types: Int) {
        prefs.edit().putInt("pref_enabled_types", types).apply()
    }
}
