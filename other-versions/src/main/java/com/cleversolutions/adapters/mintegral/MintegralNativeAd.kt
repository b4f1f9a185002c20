/*
 * Turns one Mintegral Campaign into n_2 ad data. The constructor copies the campaign's appName,
 * appDesc, adCall, rating, big drawable and any non-empty icon and image URLs into base setters,
 * and attaches an MBAdChoice bound to the campaign. a builds an MBMediaView for the same campaign
 * with sound off and the given listener.
 */
package com.cleversolutions.adapters.mintegral

import android.content.Context
import android.net.Uri
import android.view.View
import com.cleversolutions.ads.mediation.n_2
import com.mbridge.msdk.nativex.view.MBMediaView
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.OnMBMediaViewListener
import com.mbridge.msdk.widget.MBAdChoice

internal class MintegralNativeAd(
    private val ad: Campaign,
    context: Context,
    hasVideo: Boolean,
    private val listener: OnMBMediaViewListener
) : n_2() {

    init {
        r(ad.appName)
        o(ad.appDesc)
        p(ad.adCall)
        y(ad.rating)

        ad.iconDrawable = ad.iconDrawable
        // Only a non-null, non-empty iconUrl is parsed, so t is never called for a missing icon;
        // imageUrl below follows the same rule for w.
        if (!ad.iconUrl.isNullOrEmpty()) {
            t(Uri.parse(ad.iconUrl))
        }

        v(ad.bigDrawable)
        if (!ad.imageUrl.isNullOrEmpty()) {
            w(Uri.parse(ad.imageUrl))
        }

        q(hasVideo)
        val adChoices = MBAdChoice(context)
        adChoices.setCampaign(ad)
        m(adChoices)
    }

    private var mediaView2: MBMediaView? = null

    override fun a(context: Context): View {
        // Each call creates a new MBMediaView, and mediaView2 keeps only the latest one.
        val mediaView = MBMediaView(context)
        mediaView.setVideoSoundOnOff(false)
        mediaView.setNativeAd(ad)
        mediaView.setOnMediaViewListener(listener)
        mediaView2 = mediaView
        return mediaView
    }
}
