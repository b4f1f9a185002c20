/*
 * Shows a non-cancelable accept/decline consent dialog on the tracked activity and rebuilds it
 * whenever that activity changes. Activity callbacks repost run on the main thread. run either
 * replaces the dialog or, when there is no live activity, asks the manager to recheck consent
 * state. A button tap or a creation failure stores the choice, unregisters the listener and resets
 * the consent manager on a background thread.
 */
package com.cleversolutions.internal.consent

import android.app.Activity
import android.view.View
import androidx.annotation.MainThread
import androidx.appcompat.app.AppCompatDialog
import com.cleversolutions.ads.android.R
import com.cleversolutions.ads.bidding.ErrorLogger.logError
import com.cleversolutions.ads.bidding.StringConcat.concat
import com.cleversolutions.basement.Dispatcher
import com.cleversolutions.internal.services.ActivityListener
import com.cleversolutions.internal.services.CasManager

/** GDPR consent dialog shown on the current activity. */
internal class ConsentDialog(
    private var activity: Activity?
) : View.OnClickListener, Runnable, ActivityListener {

    private var dialog: AppCompatDialog? = null

    init {
        // Registering here means every later resume and stop reaches this instance until
        // dismissAndFinish removes it.
        CasManager.instance.activityCallbacks.listeners.add(this)
    }

    override fun onActivityResumed(activity: Activity) {
        dialog?.dismiss()
        this.activity = activity
        Dispatcher.runOnMainThread(this)
    }

    override fun onActivityStopped(activity: Activity) {
        // Stopping a different activity is ignored. Stopping the tracked one reposts run, which
        // recreates the dialog only if that activity is not finishing.
        if (activity == this.activity) {
            Dispatcher.runOnMainThread(this)
        }
    }

    override fun onClick(v: View?) {
        val consentState = when (v?.id) {
            R.id.consentAccept -> true
            R.id.consentDecline -> false
            else -> return
        }
        // A disabled button fires no further clicks, so a double tap cannot record the consent
        // twice.
        v?.isEnabled = false
        dismissAndFinish(consentState)
    }

    override fun run() {
        try {
            val activity = activity
            dialog?.dismiss()
            if (activity != null && !activity.isFinishing) {
                dialog = createDialog(activity)
                return
            }
            CasManager.instance.checkConsentState()
        } catch (t: Throwable) {
            logError(t, concat("Create GDPR dialog failed", ": "), "CAS", t)
            dismissAndFinish(false)
        }
    }

    private fun dismissAndFinish(consentState: Boolean) {
        dialog?.dismiss()
        Dispatcher.runOnBackground {
            CasManager.activityCallbacks.listeners.remove(this)
            CasManager.settings.setUserConsent(consentState)
            CasManager.consentManager.reset()
        }
    }

    @MainThread
    private fun createDialog(activity: Activity): AppCompatDialog {
        val dialog = AppCompatDialog(activity)
        dialog.setContentView(R.layout.cas_consent_dialog)
        dialog.setCancelable(false)
        dialog.findViewById<View>(R.id.consentAccept)?.setOnClickListener(this)
        dialog.findViewById<View>(R.id.consentDecline)?.setOnClickListener(this)
        dialog.show()
        return dialog
    }
}
