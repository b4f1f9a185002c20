/*
 * Collects ad manager settings through chained setters and turns them into an AdsManager when one
 * of the initialize overloads is called. The Application and Activity overloads wrap the context
 * in an AppActivityTracker and end in the ActivityProvider overload, which does the real work.
 * That overload checks the process, stores the provider in this builder and in CasManager, and
 * resolves the CAS ID. It then either returns an ErrorManager, reuses the manager CasManager
 * already holds for that ID, or builds a new ManagerImpl from this builder. The builder itself is
 * passed on, so settings are read through its getters after initialize is called.
 */
package com.cleversolutions.internal.impl

import android.app.Activity
import android.app.Application
import android.util.Log
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsManager
import com.cleversolutions.ads.ConsentData
import com.cleversolutions.ads.InitResult
import com.cleversolutions.ads.InitializationListener
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.ActivityProvider
import com.cleversolutions.ads.mediation.StringBuilderFactory
import com.cleversolutions.basement.AppChecks
import com.cleversolutions.internal.ErrorManager
import com.cleversolutions.internal.services.AppActivityTracker
import com.cleversolutions.internal.services.CasManager
import com.cleversolutions.internal.services.MediationManager

internal class ManagerBuilderImpl : CAS.ManagerBuilder {

    private var isTestAdMode = false
    private var frameworkName: String? = null
    private var frameworkVersion: String? = null
    private var contextService: ActivityProvider? = null
    private var completionListener: InitializationListener? = null
    private var consentFlow: ConsentData? = null
    private var casId = ""
    /**
     * Bit flags of the enabled ad types. withAdTypes rebuilds this by OR-ing each AdType value,
     * and withEnabledAdTypes replaces it with raw flags.
     */
    private var enabledAdTypes = 7
    /**
     * The live map is handed out by getMediationExtras, so later withMediationExtras calls are
     * visible to anyone holding it. A repeated key overwrites the earlier value.
     */
    private var mediationExtras = HashMap<String, String>()
    private var userId = ""

    // region ManagerBuilder
    override fun initialize(application: Application): AdsManager {
        // A provider stored by an earlier successful initialize takes precedence over the given
        // Application. Only when none is stored is a new tracker built, with no Activity.
        return contextService?.let {
            initialize(it)
        } ?: initialize(AppActivityTracker(application, null))
    }

    override fun initialize(activity: Activity): AdsManager {
        // Same path as the Application overload, but the tracker also receives the current
        // Activity.
        return initialize(AppActivityTracker(activity.application, activity))
    }

    override fun initialize(contextService: ActivityProvider): AdsManager {
        val application = contextService.application
        // Outside the application's main process, MediationManager.initSecondProcess runs
        // instead and an ErrorManager is returned. The provider is not stored in that case.
        if (!AppChecks.isMainProcess(application)) {
            MediationManager.initSecondProcess(application)
            return ErrorManager(casId)
        }
        // Stored only in the main process, which lets a later initialize(Application) call reuse
        // this provider.
        this.contextService = contextService
        CasManager.service = contextService
        // An empty ID is resolved in this order: test mode substitutes "demo". Without test mode,
        // having no completion listener throws, while having one reports the error to it and
        // returns an ErrorManager under the ID "Invalid".
        if (casId.isEmpty()) {
            if (isTestAdMode) casId = "demo"
            else {
                if (completionListener == null) {
                    throw RuntimeException(ILLEGAL_CAS_ID_MESSAGE)
                } else {
                    val manager = ErrorManager("Invalid")
                    completionListener?.onCASInitialized(InitResult(ILLEGAL_CAS_ID_MESSAGE, manager))
                    return manager
                }
            }
        }
        // Only one manager exists per ID. The existing one is returned, and the listener is either
        // called at once or queued until initialization finishes.
        // Settings that could not be loaded are asked for again.
        CasManager.getManager(casId)?.let { manager ->
            if (CasManager.isNativeDebug) {
                Log.d("CAS", StringBuilderFactory.newBuilder("MediationManager with ID ").append(casId)
                    .append(" already initialized").toString())
            }
            completionListener?.let { listener ->
                if (manager.isInitialized) {
                    listener.onCASInitialized(InitResult(null, manager))
                } else {
                    manager.initListeners.add(listener)
                }
            }
            // Runs for every reuse, including when the manager is already initialized. It receives
            // this builder so the current settings are available to it.
            manager.retryInit(this)
            return manager
        }
        // Reached only with a non-empty ID that has no manager yet. The new manager reads its
        // settings from this builder.
        return ManagerImpl(this)
    }

    override fun withAdTypes(vararg adTypes: AdType): CAS.ManagerBuilder {
        // Cleared first, so each call replaces the set rather than adding to it. Calling it with
        // no arguments leaves zero.
        enabledAdTypes = 0
        adTypes.forEach {
            // For example, values 1 and 4 give 1 or 4 = 5.
            enabledAdTypes = enabledAdTypes or it.value
        }
        return this
    }

    override fun withCasId(casId: String): CAS.ManagerBuilder {
        // Writes the same field as withManagerId, so whichever of the two is called last wins.
        this.casId = casId
        return this
    }

    override fun withCompletionListener(listener: InitializationListener?): CAS.ManagerBuilder {
        completionListener = listener
        return this
    }

    override fun withConsentFlow(flow: ConsentData): CAS.ManagerBuilder {
        consentFlow = flow
        return this
    }

    override fun withEnabledAdTypes(flags: Int): CAS.ManagerBuilder {
        enabledAdTypes = flags
        return this
    }

    override fun withFramework(name: String, version: String): CAS.ManagerBuilder {
        frameworkName = name
        frameworkVersion = version
        return this
    }

    override fun withManagerId(managerId: String): CAS.ManagerBuilder {
        casId = managerId
        return this
    }

    override fun withMediationExtras(key: String, value: String): CAS.ManagerBuilder {
        mediationExtras[key] = value
        return this
    }

    override fun withTestAdMode(testMode: Boolean): CAS.ManagerBuilder {
        isTestAdMode = testMode
        return this
    }

    override fun withUserID(userID: String?): CAS.ManagerBuilder {
        // Null is stored as an empty string, so getUserId never returns null.
        userId = userID ?: ""
        return this
    }
    // endregion

    fun getContextService(): ActivityProvider? = contextService

    fun getCompletionListener(): InitializationListener? = completionListener

    fun isTestAdMode(): Boolean = isTestAdMode

    fun getFrameworkName(): String? = frameworkName

    fun getFrameworkVersion(): String? = frameworkVersion
    
    fun getConsentFlow(): ConsentData? = consentFlow

    fun getCasId(): String = casId

    fun getEnabledAdTypes(): Int = enabledAdTypes

    fun getMediationExtras(): HashMap<String, String> = mediationExtras

    fun getUserId(): String = userId

    /**
     * The message is used for both the thrown exception and the InitResult error sent to the
     * listener.
     */
    companion object {
        private const val ILLEGAL_CAS_ID_MESSAGE =
            "The CAS ID cannot be empty together. You can use BuildConfig.APPLICATION_ID to set CAS ID for your application."
    }
}
