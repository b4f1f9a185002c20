package com.cleversolutions.adapters.admob

import android.content.Context
import android.view.View
import com.cleversolutions.ads.mediation.NativeAdData
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd

/**
 * The assets of an AdMob native ad; its media is shown in AdMob's own MediaView.
 */
internal class NativeAdWrapper(ad: NativeAd) : NativeAdData() {

    init {
        title = ad.headline
        body = ad.body
        callToAction = ad.callToAction
        icon = ad.icon
    }

    override fun createMediaView(context: Context): View = MediaView(context)
}
