/*
 * Shows a full-screen last-page ad for the agent that LastPageAgent put in
 * LastPageAdHolder.current, filling in the headline, body and images from its content and hiding
 * the system bars. A repeating CountdownTask lowers secondsLeft on each tick and relabels the
 * close button. Back presses and the close button do nothing until the count reaches zero. Closing
 * runs through closeAd, or through the same steps in onDestroy if the activity is destroyed first,
 * and the shared closed flag lets only one of them notify the agent.
 */
package com.cleversolutions.internal.lastpagead

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.window.OnBackInvokedDispatcher
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.android.R
import com.cleversolutions.basement.ActiveBooleanTask
import com.cleversolutions.basement.CancellableTask
import com.cleversolutions.basement.Dispatcher
import com.cleversolutions.internal.loadImage
import com.cleversolutions.internal.services.CasManager
import java.lang.ref.WeakReference

internal class LastPageActivity : Activity(), View.OnClickListener {

    private var timer: CancellableTask? = null
    /**
     * Read once when the activity is constructed, so the holder must already hold the agent before
     * the intent starts this activity.
     */
    private var agent: LastPageAgent? = LastPageAdHolder.current
    private var closed = false
    /**
     * Starts at 5, so the ad becomes closable after five countdown ticks.
     */
    private var secondsLeft = 5
    private var destinationUrl = ""
    private var closeButton: Button? = null
    private var mediaView: ImageView? = null
    private var iconView: ImageView? = null

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.csa_last_page_ad_activity)

            setupImmersiveMode()

            closeButton = findViewById(R.id.cas_native_cancel)
            closeButton?.setOnClickListener(this)

            // Finishing here leaves closed false, so onDestroy still runs its closing steps, but
            // with agent null they notify no one.
            val content = agent?.content ?: run {
                finish()
                return
            }

            destinationUrl = content.destinationURL

            findViewById<Button>(R.id.cas_native_cta)?.setOnClickListener(this)
            findViewById<TextView>(R.id.cas_native_headline)?.text = content.headline
            findViewById<TextView>(R.id.cas_native_body)?.text = content.adText
            // Shown is reported before the images load and the countdown starts, so a later
            // failure in either step does not hold it back.
            agent?.onAdShown()

            loadImages(content)
            startTimer()

            // On API 33 and up, back presses come through this callback where the app enables
            // it; the platform then skips onBackPressed, so back is never handled twice.
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                onBackInvokedDispatcher.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT
                ) { handleBack() }
            }
        } catch (error: Throwable) {
            // Agent is cleared after reporting the show failure, so onDestroy does not also report
            // completion and dismissal.
            Log.e("CAS", "Last Page Ad Activity create failed: " + error.javaClass.name, error)
            agent?.postShowFailure("Last Page agent lost")
            agent = null
            finish()
        }
    }

    private fun setupImmersiveMode() {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        if (controller != null) {
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller.hide(WindowInsetsCompat.Type.systemBars())
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val attributes = window.attributes
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = attributes
        }
    }

    private fun loadImages(content: LastPageAdContent) {
        try {
            mediaView = findViewById(R.id.cas_native_media_content)
            iconView = findViewById(R.id.cas_native_icon)
            // Each image loads only for a non-empty URL; an exception in either load is logged and
            // the rest of the screen still shows.
            if (content.imageURL.isNotEmpty()) {
                mediaView?.loadImage(Uri.parse(content.imageURL))
            }
            if (content.iconURL.isNotEmpty()) {
                iconView?.loadImage(Uri.parse(content.iconURL))
            }
        } catch (error: Throwable) {
            Log.e("CAS", "Picasso load failed: " + error.javaClass.name, error)
        }
    }

    @MainThread
    private fun updateCloseText() {
        val closeText = resources.getText(R.string.cas_ad_close_btn)
        // With 3 seconds left the button reads 3, a bar, then the close string; at 0 or below only
        // the close string remains.
        if (secondsLeft < 1) {
            closeButton?.text = closeText
        } else {
            closeButton?.text = "$secondsLeft | $closeText"
        }
    }

    private fun startTimer() {
        // The task holds the activity only weakly, so a pending tick does not keep a finished
        // activity in memory; the label is set at once so the first number appears before the
        // first tick.
        val reference = WeakReference(this)
        timer = Dispatcher.scheduleRepeating(1000L, CountdownTask(reference))
        try {
            updateCloseText()
        } catch (error: Throwable) {
            Log.e("CAS", "Update timer failed: " + error.javaClass.name, error)
        }
    }

    private fun handleBack() {
        if (secondsLeft < 1) {
            closeAd()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        handleBack()
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.cas_native_cancel) {
            handleBack()
            return
        }

        // Only the call-to-action reaches this point, because it is the only other view registered
        // with this listener.
        if (destinationUrl.isEmpty()) {
            Log.w("CAS", "Last page Ad Click ad URL is empty")
            return
        }

        try {
            // The click is reported before the intent starts, so it counts even if no activity can
            // open the URL.
            agent?.onAdClicked()
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(destinationUrl)), null)
        } catch (error: Throwable) {
            Log.e("CAS", "Open url: " + error.javaClass.name, error)
        }
    }

    private fun closeAd() {
        // The closed flag makes closing run once. onAdCompleted and onDelayedDismiss fire a single
        // time between closeAd and onDestroy.
        if (!closed) {
            closed = true
            timer?.cancel()
            agent?.onAdCompleted()
            agent?.onDelayedDismiss()
            agent = null
            finish()
        }
    }

    private class CountdownTask(private val reference: WeakReference<LastPageActivity>) : ActiveBooleanTask() {
        override fun invoke(): Boolean {
            // Returns true only while seconds remain after the decrement. It returns false when
            // the activity was collected or already closed, when the count reaches zero after the
            // done icon is set, or when a step throws, which also closes the ad.
            return reference.get()?.run {
                if (closed) return@run false

                try {
                    secondsLeft--
                    updateCloseText()
                    return@run if (secondsLeft <= 0) {
                        closeButton?.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.cas_ic_done_outline,
                            0, 0, 0
                        )
                        false
                    } else true
                } catch (error: Throwable) {
                    Log.e("CAS", "Last Page Ad Activity main progress loop: " + error.javaClass.name, error)
                    closeAd()
                }
                false
            } ?: false
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Hides the bars again each time the window regains focus, so bars shown while it lacked
        // focus do not stay visible.
        if (hasFocus) {
            WindowCompat.getInsetsController(window, window.decorView)?.apply {
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                hide(WindowInsetsCompat.Type.systemBars())
            }
        }
    }

    override fun onDestroy() {
        // These are the closeAd steps without finish, for a destroy that comes before closeAd, so
        // the agent still hears completion and dismissal.
        if (!closed) {
            closed = true
            timer?.cancel()
            agent?.onAdCompleted()
            agent?.onDelayedDismiss()
            agent = null
        }

        // Cancels any pending image requests for both views so they do not finish into a destroyed
        // activity.
        mediaView?.let { CasManager.picasso.cancelRequest(it) }
        iconView?.let { CasManager.picasso.cancelRequest(it) }

        super.onDestroy()
    }
}
