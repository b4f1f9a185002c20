package com.cleversolutions.ads.bidding;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Builder for JSON request to bidding server
 */
public interface BiddingRequest {

    /**
     * Get current Context
     */
    Context getContext();

    /**
     * Get current bidding Bidder Name
     */
    String getBidderName();

    /**
     * Return is current bidding enabled
     */
    boolean isBiddingEnabled();

    /**
     * Get current bidding floor price.
     */
    double getPrice();

    /**
     * Get AdUnitId of bidding
     */
    String getAdUnitId();

    /**
     * Create and write JSONStringer with ad unit json object info
     */
    JSONStringer writeAdUnitInfo(JSONStringer json) throws JSONException;

    /**
     * Create and write JSONStringer with app json object info
     */
    JSONStringer writeAppInfo(JSONStringer json) throws JSONException;

    /**
     * Create and write JSONStringer with device json object info
     */
    JSONStringer writeDeviceInfo(JSONStringer json) throws JSONException;

    /**
     * Create and write JSONStringer with user json object info
     */
    JSONStringer writeUserInfo(JSONStringer json) throws JSONException;

    /**
     * Create and write JSONStringer with consent json object info
     */
    JSONStringer writeConsentInfo(JSONStringer json) throws JSONException;

    /**
     * Create and write JSONStringer with SDK info
     */
    JSONStringer writeSdkInfo(JSONStringer json) throws JSONException;

    /**
     * Create and write JSONStringer with SDK extras
     */
    JSONStringer writeExtras(JSONStringer json) throws JSONException;

}
