package com.cleversolutions.ads

/**
 * Ad formats; [value] is the format's bit in the enabled-types mask.
 */
enum class AdType(val value: Int) {
    Banner(1),
    Interstitial(2),
    Rewarded(4),
    Native(8),
    None(0)
}
