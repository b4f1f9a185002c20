/*
 * Posts one AdCallback event to the main thread, chosen by an integer type plus its argument.
 * Types 4 and 7 expand into pairs of the simpler types.
 */
package com.cleversolutions.internal.content

import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdInfo2
import com.cleversolutions.ads.RevenueCallback
import com.cleversolutions.ads.bidding.ErrorLogger.logError
import com.cleversolutions.ads.bidding.StringConcat.concat
import com.cleversolutions.basement.Dispatcher

internal class CallbackDispatcher(private val callback: AdCallback?) : Runnable {

    private var callbackType: Int = -1
    private var argument: Any = Unit

    fun schedule(type: Int, arg: Any) {
        callbackType = type
        argument = arg
        // With a null callback nothing is posted. A second schedule before run overwrites the type
        // and argument, so each dispatcher carries a single event.
        callback?.let { Dispatcher.runOnMainThread(this) }
    }

    override fun run() {
        callback?.let { dispatch(it, callbackType, argument) }
    }

    private fun dispatch(cb: AdCallback, action: Int, arg: Any?) {
        try {
            when (action) {
                0 -> cb.onClicked()
                1 -> cb.onComplete()
                2 -> cb.onClosed()
                3 -> cb.onShowFailed(arg as String)
                4 -> {
                    // Type 4 sends show failed with the message, then closed.
                    dispatch(cb, 3, arg)
                    dispatch(cb, 2, arg)
                }
                5 -> cb.onShown(arg as AdInfo2)
                6 -> {
                    if (cb is RevenueCallback) cb.onAdImpression(arg as AdInfo2)
                }
                7 -> {
                    // Type 7 sends shown and then impression with the same AdInfo2. The impression
                    // part reaches only a RevenueCallback.
                    dispatch(cb, 5, arg)
                    dispatch(cb, 6, arg)
                }
            }
        } catch (t: Throwable) {
            logError(t, concat("Callback: $action", ": "), "CAS", t)
        }
    }
}
