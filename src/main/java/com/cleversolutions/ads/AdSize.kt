/*
 * Describes a banner size in dp and converts it to pixels with the display density, rounding to
 * nearest. Equality and hashing use only width and height, so AdSize(320, 50) equals BANNER.
 * baseSize maps any size onto one of the three constants.
 */
package com.cleversolutions.ads

import android.content.Context

/**
 * Banner size in density-independent pixels.
 */
class AdSize(val width: Int, val height: Int) {

    /**
     * The standard size this one derives from, or itself.
     */
    val baseSize: AdSize
        get() = when {
            // The medium rectangle is checked first; for example, 728x250 gives MEDIUM_RECTANGLE,
            // 728x90 gives LEADERBOARD and 300x90 gives BANNER.
            height >= MEDIUM_RECTANGLE.height && width >= MEDIUM_RECTANGLE.width -> MEDIUM_RECTANGLE
            height >= LEADERBOARD.height && width >= LEADERBOARD.width -> LEADERBOARD
            else -> BANNER
        }

    fun getWidthPx(context: Context): Int = toPx(context, width)

    fun getHeightPx(context: Context): Int = toPx(context, height)

    /**
     * Adding 0.5 before truncation rounds; for example, 50 dp at density 2.75 gives 137.5 + 0.5,
     * which truncates to 138.
     */
    private fun toPx(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    override fun equals(other: Any?): Boolean =
        other is AdSize && width == other.width && height == other.height

    /**
     * Equal width and height give equal hashes, matching equals.
     */
    override fun hashCode(): Int = width * 31 + height

    override fun toString(): String = "${width}x$height"

    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)

        @JvmField
        val LEADERBOARD = AdSize(728, 90)

        @JvmField
        val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}
