/*
 * Presents a LastPageAdContent as a banner-type agent by binding a LastPageNativeContent into a
 * NativeAdView2, which then serves as the agent's view. All setup runs in the constructor, so the
 * agent reports loaded as soon as it starts and isReady is always true. Taps on the bound
 * call-to-action and icon views open the content's destination URL.
 */
package com.cleversolutions.internal.lastpagead

import android.content.Context
import android.content.Intent
import android.app.Activity
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.android.R
import com.cleversolutions.ads.mediation.BannerAgent
import com.cleversolutions.ads.nativead.NativeAdView2
import com.cleversolutions.internal.mediation.MediationHost
import com.cleversolutions.internal.mediation.MediationInfo
import com.cleversolutions.internal.services.CasManager

internal class LastPageNativeAd(
    context: Context,
    private val content: LastPageAdContent,
    manager: MediationHost
) : BannerAgent(), View.OnClickListener {

    val nativeView: NativeAdView2

    init {
        val net = CasManager.networkState.isConnected()
        setup(
            manager,
            0.0,
            MediationInfo("LastPage", if (net) "WithNet" else "NoNet", level = 12)
        )
        state = 2

        nativeView = NativeAdView2(context)
        val nativeContent = LastPageNativeContent(content)
        @Suppress("DEPRECATION")
        ResourcesCompat.getDrawable(context.resources, R.drawable.cas_logo_horizontal, context.theme)?.let { watermark ->
            val metrics = context.resources.displayMetrics
            val icon = ImageView(context)
            icon.setImageDrawable(watermark)
            val density = metrics.density
            icon.layoutParams = FrameLayout.LayoutParams(
                (20 * density + 0.5f).toInt(),
                (10 * density + 0.5f).toInt()
            )
            nativeContent.mediaView = icon
        }
        nativeView.bind(nativeContent, adSize)

        nativeView.callToActionView?.setOnClickListener(this)
        nativeView.iconView?.setOnClickListener(this)
    }

    override fun isReady(): Boolean = true

    override val view: View
        get() = nativeView

    override fun onStartImpl() {
        onAdLoaded()
    }

    override val nativeSdkVersion: String get() = ""

    override fun onClick(view: View?) {
        if (content.destinationURL.isEmpty()) {
            logError("Click ad URL is empty")
            return
        }

        try {
            // The click is reported before the launch, so a failed launch still counts as a click.
            onAdClicked()
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(content.destinationURL))
            val context = this.context
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent, null)
        } catch (error: Throwable) {
            Log.e("CAS", "Open url: " + error.javaClass.name, error)
        }
    }
}
