/*
 * Converts a Mintegral error string into a BidError. Exact known strings are matched first, then
 * no-fill and network wording is searched for inside the text, and any other text is kept as the
 * message with code 0.
 */
package com.cleversolutions.adapters.mintegral;

import com.cleversolutions.ads.bidding.BidError;

import kotlin.text.StringsKt;

public final class MintegralErrorMapper {

    public static final BidError mapError(String error) {
        // A null error is treated like an empty return: code 3, "No Fill".
        if (error == null) return new BidError(3, "No Fill");
        switch (error) {
            case "EXCEPTION_APP_NOT_FOUND":
                return new BidError(6, "Can not find the appId");
            case "EXCEPTION_UNIT_NOT_FOUND_IN_APP":
                return new BidError(6, "Can not find the unitID of the appID");
            case "EXCEPTION_UNIT_NOT_FOUND":
                return new BidError(6, "Can not find the unitID in dashboard");
            case "EXCEPTION_SIGN_ERROR":
                return new BidError(6, "AppID and appKey do not match correctly");
            case "EXCEPTION_UNIT_ADTYPE_ERROR":
                return new BidError(6, "The adtype of the unitID is wrong");
            case "EXCEPTION_UNIT_BIDDING_TYPE_ERROR":
                return new BidError(6, "Bidding type is error，recreate a new unitID for bid");
            // Both the init error text and the recall-net code give code 0, "Not initialized".
            case "init error":
            case "EXCEPTION_IV_RECALLNET_INVALIDATE":
                return new BidError(0, "Not initialized");
            case "EXCEPTION_RETURN_EMPTY":
                return new BidError(3, "No Fill");
            case "EXCEPTION_FILTER_BY_PLACEMENTID_INCONSISTENT":
                return new BidError(6, "PlacementId is incorrect");
            default: {
                boolean isNoNet;
                // These substring checks are case-sensitive because ignoreCase is false; for
                // example "load failed: no ads available" returns code 3, but "No Ads Available"
                // does not.
                if (StringsKt.contains(error, "no ads available can show", false)
                        || StringsKt.contains(error, "no ads available", false)
                        || StringsKt.contains(error, "no server ads available", false)
                        || StringsKt.contains(error, "no ads source", false)
                        || StringsKt.contains(error, "load no ad", false))
                    return new BidError(3, "No Fill");

                // The I/O phrase may appear anywhere in the text, case-sensitively, while "network
                // exception" must be the whole string, ignoring case. So "Network Exception" gives
                // code 2, but "network exception: timeout" falls through to code 0.
                isNoNet = StringsKt.contains(error, "Network error,I/O exception", false)
                        || StringsKt.equals("network exception", error, true);
                // Unrecognized text keeps the original error as the message with code 0.
                return isNoNet ? new BidError(2, "No connection") : new BidError(0, error);
            }
        }
    }

}
