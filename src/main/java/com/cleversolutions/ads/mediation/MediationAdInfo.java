package com.cleversolutions.ads.mediation;

import org.json.JSONException;

public interface MediationAdInfo {

    String getName();

    String getUnitId();

    int getPriority();

    /**
     * Callers must handle JSONException when reading the data.
     */
    MediationAdJson getData() throws JSONException;
}
