/*
 * Runs one HTTP request on a background thread and delivers its outcome on the main thread. A task
 * built from a request executes it with the shared client in run. It then posts a second task that
 * holds only the HttpResult. That task calls the response listener and, for bidding requests,
 * parses the body to report a bid or a failure. The public constructors add default headers, and
 * the bidding one also sets OpenRTB version and User-Agent.
 */
package com.cleversolutions.internal.services

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BiddingCallback
import com.cleversolutions.ads.mediation.StringBuilderFactory
import com.cleversolutions.basement.Dispatcher
import okhttp3.Request

class NetworkRequestTask private constructor(
    private val request: Request.Builder?,
    private val result: HttpResult?,
    private val listener: ResponseListener?,
    bidCallback: BiddingCallback?
) : Runnable {

    private val bidCallback: BiddingCallback? = bidCallback

    fun interface ResponseListener {
        fun onResponse(result: HttpResult)
    }

    constructor(request: Request.Builder, listener: ResponseListener?) : this(
        request.header("Accept-Charset", "UTF-8")
            .header("Accept-Language", "en-US"),
        null, listener, null
    )

    constructor(request: Request.Builder, bidCallback: BiddingCallback?, listener: ResponseListener?) : this(
        request.header("Accept-Charset", "UTF-8")
            .header("Accept-Language", "en-US")
            .header("x-openrtb-version", "2.5")
            .header("User-Agent", StringBuilderFactory.newBuilder("CAS/").append(CAS.version).toString()),
        null, listener, bidCallback
    )

    /**
     * If posting to the background throws, a result-only task carrying the error runs at once on
     * the calling thread.
     */
    fun dispatch() {
        try {
            if (request != null) {
                Dispatcher.runOnBackground(this)
            }
        } catch (e: Throwable) {
            NetworkRequestTask(null, HttpResult(0, error = e), listener, bidCallback).run()
        }
    }

    override fun run() {
        val result = result
        if (result != null) {
            listener?.onResponse(result)
            // The listener sees every result first. The bid callback is reached only for tasks
            // built with one.
            val callback = bidCallback ?: return
            val data = result.parseJson()
            // Any parseable body, even from an error status, counts as a received bid. A missing
            // or unparsable body yields a BidError with the status code and the error's text, or
            // "null" when there is no error.
            if (data != null) {
                callback.onBidReceived(data)
            } else {
                callback.onBidFailed(BidError(result.statusCode, result.error.toString()))
            }
            return
        }
        val request = request ?: return
        var httpRequest = request.build()
        // JSON content headers are added only when the request has a body. The request is then
        // rebuilt so they are included.
        if (httpRequest.body != null) {
            request.header("Content-Type", "application/json; charset=utf-8")
                .header("Accept", "application/json")
            httpRequest = request.build()
        }
        val call = CasManager.instance.httpClient
            .newCall(httpRequest)
        // Stays 0 when execute throws before a response arrives, so transport failures report code
        // 0.
        var code = 0
        val httpResult = try {
            val response = call.execute()
            response.use {
                code = it.code
                // 204 and 304 give an empty body, which parseJson turns into an empty object. use
                // closes the response after the body is read.
                val bytes = if (code == 204 || code == 304) ByteArray(0) else it.body?.bytes()
                HttpResult(code, it.headers, bytes)
            }
        } catch (e: Throwable) {
            HttpResult(code, error = e)
        }
        Dispatcher.runOnMainThread(NetworkRequestTask(null, httpResult, listener, bidCallback))
    }

}
