package com.cleversolutions.ads.android

import android.app.Activity
import android.app.Application
import com.cleversolutions.ads.AdConfig
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsManager
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.ConsentData
import com.cleversolutions.ads.InitializationListener
import com.cleversolutions.ads.mediation.ActivityProvider
import com.cleversolutions.basement.Dispatcher
import com.cleversolutions.internal.StartSessionTask
import com.cleversolutions.internal.impl.ManagerBuilderImpl
import com.cleversolutions.internal.impl.PrivacySettingsImpl

/**
 * Main entry point of the ads SDK.
 */
object CAS {

    /**
     * Represents Builder for creating AdsManager
     * @see AdsManager
     */
    interface ManagerBuilder {
        /**
         * Sets the consent flow used on initialization.
         * @return Same builder instance.
         * @see ConsentData
         */
        fun withConsentFlow(component: ConsentData): ManagerBuilder

        /**
         * Enables or disables test ad mode.
         * @return Same builder instance.
         */
        fun withTestAdMode(enable: Boolean): ManagerBuilder

        /**
         * Update the list of requested types of ads in the manager.
         * @see AdType
         */
        fun withAdTypes(vararg types: AdType): ManagerBuilder

        /**
         * Updates the list of requested ad types in the manager with flags.
         * @see AdType
         */
        fun withEnabledAdTypes(flags: Int): ManagerBuilder

        /**
         * Sets the user identifier from your application.
         * @param value Current user identifier in your application/system.
         * @return Same builder instance.
         */
        fun withUserID(value: String?): ManagerBuilder

        /**
         * Sets an additional parameter to the AdsRequest for mediation networks
         * @param key Name of the parameter.
         * @param value Value of the parameter.
         * @return Same builder instance.
         */
        fun withMediationExtras(key: String, value: String): ManagerBuilder

        /**
         * Defines the used manager identifier.
         * @param value The ID of the used manager.
         * @return Same builder instance.
         */
        fun withManagerId(value: String): ManagerBuilder

        /**
         * Specifies the application identifier for this initialization.
         *
         * @param value The application identifier.
         * @return Same builder instance.
         */
        fun withCasId(value: String): ManagerBuilder

        /**
         * Marks the use of a third-party framework (including versions).
         *
         * @param name The name of the used third-party framework.
         * @param version The current version of the third-party framework.
         * @return Same builder instance.
         */
        fun withFramework(name: String, version: String): ManagerBuilder

        /**
         * Sets the listener called when initialization completes.
         * @return Same builder instance.
         */
        fun withCompletionListener(callback: InitializationListener?): ManagerBuilder

        /**
         * Starts the Mobile Ads SDK with the Application.
         * @return The created manager.
         */
        fun initialize(application: Application): AdsManager

        /**
         * Starts the Mobile Ads SDK with the Activity.
         * @return The created manager.
         */
        fun initialize(activity: Activity): AdsManager

        /**
         * Starts the Mobile Ads SDK with the activity provider.
         * @return The created manager.
         */
        fun initialize(activityProvider: ActivityProvider): AdsManager
    }

    /**
     * Creates an [ManagerBuilder] builder to initialize the [AdsManager].
     * @return Builder entrance for initialization.
     * @see ManagerBuilder
     * @see AdsManager
     */
    @JvmStatic
    fun newManagerBuilder(): ManagerBuilder = ManagerBuilderImpl()

    /**
     * Current manager.
     * @see AdsManager
     */
    @JvmField
    var manager: AdsManager? = null

    /**
     * @return SDK version.
     */
    @JvmStatic
    val version = "3.1.3"

    /**
     * Privacy settings of the SDK.
     * @see AdsSettings
     */
    @JvmStatic
    val provider: AdsSettings = PrivacySettingsImpl()

    /**
     * Shared ad configuration.
     * @see AdConfig
     */
    @JvmStatic
    val settings: AdConfig = AdConfig()

    /**
     * Starts a new ad session.
     *
     * @param activity Activity from which you call this method.
     */
    @JvmStatic
    fun startSession(activity: Activity) {
        // The activity is handed to a StartSessionTask and run through Dispatcher rather than
        // inline. The task holds the activity reference, so the activity stays reachable until the
        // task is done with it.
        Dispatcher.execute(StartSessionTask(activity))
    }
}
