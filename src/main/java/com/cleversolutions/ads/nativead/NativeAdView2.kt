/*
 * Lays out a native ad's assets in one vertical column inside this frame and keeps each asset view
 * in a public field. bind clears the frame, then adds the icon, text rows, optional media and a
 * button in that order, and adds the column at the ad size's pixel width. Last, when the ad is a
 * NativeAdData, it calls onViewBound with this view, so the fields are already filled. Each bind
 * replaces all earlier views.
 */
package com.cleversolutions.ads.nativead

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.NativeAdData
import com.cleversolutions.internal.loadImage

/**
 * A view that lays out the assets of a native ad: icon, headline, body, media and call to action.
 */
open class NativeAdView2(context: Context) : FrameLayout(context) {

    var headlineView: View? = null
    var bodyView: View? = null
    var mediaView: View? = null
    var callToActionView: View? = null
    var iconView: View? = null
    var advertiserView: View? = null
    var storeView: View? = null
    var priceView: View? = null
    var starRatingView: View? = null

    /**
     * Builds the asset views for [data] in a column that fits [size].
     */
    fun bind(data: NativeAd2, size: AdSize) {
        // Without this, a second bind would stack a new column under the old one.
        removeAllViews()
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        // A drawable wins over the URI. The icon is a square whose side is half the ad height in
        // pixels, e.g. 100 px high gives a 50 × 50 icon.
        iconView = ImageView(context).also { icon ->
            data.icon?.let { icon.setImageDrawable(it) } ?: data.iconUri?.let { icon.loadImage(it) }
            column.addView(icon, LinearLayout.LayoutParams(size.getHeightPx(context) / 2, size.getHeightPx(context) / 2))
        }
        headlineView = text(column, data.title)
        advertiserView = text(column, data.advertiser)
        bodyView = text(column, data.body)
        // These two stay null when the ad has no price or domain, unlike the headline, advertiser
        // and body rows, which are always added even when their text is null.
        priceView = data.price?.let { text(column, it) }
        storeView = data.domain?.let { text(column, it) }
        // Android refuses to add a view that already has a parent, so a media view still held by
        // an earlier layout is detached first.
        mediaView = data.createMediaView(context)?.also {
            (it.parent as? ViewGroup)?.removeView(it)
            column.addView(it)
        }
        callToActionView = Button(context).also {
            // When the ad has no call-to-action text, the button reads "Open".
            it.text = data.callToAction ?: "Open"
            column.addView(it)
        }
        addView(column, LayoutParams(size.getWidthPx(context), LayoutParams.WRAP_CONTENT))
        (data as? NativeAdData)?.onViewBound(this)
    }

    private fun text(parent: LinearLayout, value: String?): TextView {
        val view = TextView(context)
        view.text = value
        parent.addView(view)
        return view
    }
}
