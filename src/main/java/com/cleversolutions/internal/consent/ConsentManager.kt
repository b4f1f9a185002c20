package com.cleversolutions.internal.consent

import androidx.annotation.WorkerThread
import com.cleversolutions.basement.Dispatcher
import com.cleversolutions.internal.impl.ManagerBuilderImpl
import com.cleversolutions.internal.services.CasManager

internal class ConsentManager {

    var dialogShown = false
        private set

    // ─── Pending consent request state ───────────────────────────────────────

    private var requested = false
    private var consentString: String? = null

    /**
     * Applies the consent flow of the [builder].
     * A disabled flow marks the consent as already requested.
     */
    fun applyConsentConfig(builder: ManagerBuilderImpl) {
        // Without a consent flow the pending state is left as it is.
        val data = builder.getConsentFlow() ?: return
        // A disabled flow sets requested, so requestConsent never shows the dialog.
        if (!data.isEnabled) {
            requested = true
            CasManager.instance.checkConsentState()
        }
        consentString = data.consentString
    }

    /**
     * Clears the dialog state and the consent string.
     */
    @WorkerThread
    fun reset() {
        dialogShown = false
        consentString = null
        CasManager.flushPendingActions()
    }

    /**
     * Shows the consent dialog when the settings require it.
     * Runs only once per instance.
     */
    @WorkerThread
    fun requestConsent() {
        // requested is set before the settings check, so a later call does nothing even if consent
        // was not required at the first call.
        if (requested) return
        requested = true
        val instance = CasManager.instance
        if (!instance.settings.isConsentRequired()) {
            return
        }
        dialogShown = true
        instance.checkConsentState()
        Dispatcher.runOnMainThread(ConsentDialog(instance.service.currentActivity))
    }
}
