package com.cleversolutions.internal

import android.net.Uri
import android.widget.ImageView
import com.cleversolutions.internal.services.CasManager

/**
 * Loads the image at [uri] into this view in the background.
 */
fun ImageView.loadImage(uri: Uri) {
    CasManager.picasso.load(uri).into(this)
}
