package com.cleversolutions.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View

/**
 * Assets of a native ad, bound into a [NativeAdView2].
 */
abstract class NativeAd2 {
    open var title: String? = null
    open var body: String? = null
    open var advertiser: String? = null
    open var callToAction: String? = null
    open var price: String? = null
    open var domain: String? = null
    open var icon: Drawable? = null
    open var iconUri: Uri? = null
    open var mediaView: View? = null
    open var mediaAspectRatio: Float = 0f
    open var hasVideo: Boolean = false

    /**
     * The view that shows the main media; the given media view by default.
     */
    open fun createMediaView(context: Context): View? = mediaView
}
