package com.cleversolutions.ads.bidding

import com.cleversolutions.internal.services.CasManager
import org.json.JSONObject

/**
 * Object representing the result of a bid response.
 * @param json JSON data for bid macros.
 * @param bidId Identifier of the bid.
 * @param adm Data for the ad.
 * @param price Price for the ad.
 */
public class BidData(
    private val json: JSONObject? = null,
    private val seatId: String = "",
    private val bidId: String = "",
    currency: String = "",
    private val price: Double = 0.0,
    private val adm: String = ""
) {
    /**
     * Create a new bid object.
     * @param price Price for the ad.
     */
    public constructor(price: Double) : this(null, price = price)

    /**
     * This one-shot flag is shared by lurl and nurl, as a bid either wins or loses: only the first
     * of them actually built is returned. The billing burl, sent when the won ad is shown, has
     * its own.
     */
    private var active = true
    private var billingActive = true

    /**
     * Fills the auction macros in the URL stored under key. AUCTION_MBR is minToWinPrice / price:
     * with price 2.0 and minToWinPrice 1.5 it is 0.75. A price below 1e-5 gives "1" instead, so
     * there is no division by zero.
     */
    private fun fillMacros(key: String, winPrice: Double, minToWinPrice: Double, nbr: Int): String? {
        if (if (key == "burl") !billingActive else !active) return null
        val path = json?.optString(key)
        // A missing or empty key returns before the flag is cleared, so an absent nurl does not
        // stop a later lurl.
        if (path.isNullOrEmpty()) return null
        // The flag is cleared before the substitution so that this URL is never produced twice.
        if (key == "burl") billingActive = false else active = false
        // AUCTION_ID takes "impid" from the bid JSON, while AUCTION_IMP_ID takes "id". The
        // currency macro is always "USD", whatever currency was passed in.
        return path.replace("\${AUCTION_ID}", json?.optString("impid") ?: "")
            .replace("\${AUCTION_BID_ID}", bidId)
            .replace("\${AUCTION_SEAT_ID}", seatId)
            .replace("\${AUCTION_CURRENCY}", "USD")
            .replace("\${AUCTION_PRICE}", CasManager.decimalFormat.format(winPrice))
            .replace("\${AUCTION_MIN_TO_WIN}", CasManager.decimalFormat.format(minToWinPrice))
            .replace("\${AUCTION_AD_ID}", getAdId() ?: "")
            .replace("\${AUCTION_IMP_ID}", getImpId() ?: "")
            .replace("\${AUCTION_LOSS}", nbr.toString())
            .replace(
                "\${AUCTION_MBR}",
                if (price < 1e-5)
                    "1"
                else
                    CasManager.decimalFormat.format(minToWinPrice / price)
            )
    }

    /**
     * Builds the url to win a bid.
     * @return The url to win on bid or null.
     * Will be null after the first call.
     */
    public fun buildBurlUrl(minToWinPrice: Double): String? =
        fillMacros("burl", price, minToWinPrice, 0)

    /**
     * Builds the url to lose on bid.
     * @return The url to lose bid or null.
     * Will be null after the first call.
     */
    public fun buildLurlUrl(nbr: Int, biddingPrice: Double): String? =
        fillMacros("lurl", biddingPrice, biddingPrice, nbr)

    /**
     * Builds the url to notice the next win on bid.
     * @return The url to notice win and next pricing.
     * Will be null after the first call.
     */
    public fun buildNurlUrl(secondPrice: Double): String? =
        fillMacros("nurl", price, secondPrice, 0)

    /**
     * @return Bid ad identifier.
     */
    public fun getAdId(): String? = json?.optString("adid")

    /**
     * @return Ad markup of the bid.
     */
    public fun getAdm(): String = adm

    /**
     * @return The impression ID of the bid response.
     */
    public fun getImpId(): String? = json?.optString("id")

    /**
     * @return JSON object of the bid response.
     */
    internal fun getJson(): JSONObject? = json

    /**
     * @return The price of the bid response.
     */
    public fun getPrice(): Double = price
}
