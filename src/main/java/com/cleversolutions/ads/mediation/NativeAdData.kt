/*
 * Holds a native ad's content as plain mutable properties that a subclass fills in. Rating and
 * cover are kept privately and change only through open setters, and binding to a view is an empty
 * open hook.
 */
package com.cleversolutions.ads.mediation

import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import com.cleversolutions.ads.nativead.NativeAd2
import com.cleversolutions.ads.nativead.NativeAdView2

abstract class NativeAdData : NativeAd2() {

    override var mediaView: View? = null

    override var price: String? = null

    override var advertiser: String? = null

    override var body: String? = null

    override var hasVideo = false

    override var title: String? = null

    override var icon: Drawable? = null

    override var iconUri: Uri? = null

    /**
     * Defaults to 16:9, about 1.78, until a subclass assigns the media's real ratio.
     */
    override var mediaAspectRatio = 16f / 9f

    override var domain: String? = null

    override var callToAction: String? = null

    private var rating: Double? = null
    private var cover: Drawable? = null
    private var coverUri: Uri? = null

    open fun setCover(value: Drawable?) {
        cover = value
    }

    open fun setCoverUri(value: Uri?) {
        coverUri = value
    }

    open fun setRating(value: Double?) {
        rating = value
    }

    open fun onViewBound(view: NativeAdView2) {
    }
}
