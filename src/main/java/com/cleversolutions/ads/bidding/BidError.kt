package com.cleversolutions.ads.bidding

import org.json.JSONObject

/**
 * Error result of the bidding request.
 */
public class BidError {

    /**
     * Error result of the bid request.
     * @param text The error message from the bid request.
     */
    public constructor(text: String) {
        // Text-only errors always carry code 0 and no response.
        code = 0
        this.message = text
        this.bidResponse = null
    }

    /**
     * Error result of the bid request.
     * @param code The error code from the bid request.
     * @param message The error message from the bid request.
     * @param bidResponse The bid response from the bid request or null.
     */
    @JvmOverloads
    public constructor(code: Int, message: String, bidResponse: JSONObject? = null) {
        this.code = code
        this.message = message
        this.bidResponse = bidResponse
    }

    /**
     * @return The error code from the bid request.
     */
    public fun getCode(): Int = code

    /**
     * @return The error message from the bid request.
     */
    public fun getMessage(): String = message

    /**
     * @return The bid response from the bid request or null.
     */
    public fun getResponse(): JSONObject? = bidResponse

    /**
     * Both constructors assign every field, so these stay immutable once built.
     */
    private val code: Int
    private val message: String
    private val bidResponse: JSONObject?
}
