package com.cleversolutions.ads

/**
 * Result of the manager initialization: [error] is null on success.
 */
class InitResult(val error: String?, val manager: AdsManager)

fun interface InitializationListener {
    fun onCASInitialized(result: InitResult)
}

/**
 * The consent flow used on initialization. A disabled flow never shows the consent dialog.
 */
class ConsentData @JvmOverloads constructor(
    val isEnabled: Boolean = true,
    val consentString: String? = null
)

/**
 * Content of the built-in house ad shown when no network has an ad.
 */
class LastPageAdContent(
    val headline: String,
    val adText: String,
    val destinationURL: String,
    val imageURL: String,
    val iconURL: String
)

/**
 * Shared ad configuration.
 */
class AdConfig
