/*
 * Maps LastPageAdContent fields onto NativeAdData, which LastPageNativeAd binds into
 * NativeAdView2, and builds the image view on request in createMediaView.
 */
package com.cleversolutions.internal.lastpagead

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.mediation.NativeAdData
import com.cleversolutions.internal.loadImage

internal class LastPageNativeContent(
    private val content: LastPageAdContent
) : NativeAdData() {

    init {
        title = content.headline
        advertiser = content.adText
        // The body is a fixed label, while the ad text appears as the advertiser.
        body = "Details"
        if (content.iconURL.isNotEmpty()) {
            iconUri = Uri.parse(content.iconURL)
        }
        mediaAspectRatio = 2.3333333f
    }

    override fun createMediaView(context: Context): View? {
        // An empty image URL gives no media view; otherwise a center-cropped ImageView starts
        // loading the URL.
        return if (content.imageURL.isEmpty()) null
        else ImageView(context).also {
            it.scaleType = ImageView.ScaleType.CENTER_CROP
            it.loadImage(Uri.parse(content.imageURL))
        }
    }
}
