// Stand-in for the IronSource SDK (not served here).
package com.ironsource.mediationsdk.impressionData;

/** The impression of a shown ad, with its revenue. */
public final class ImpressionData {
    private final String instanceId;
    private final Double revenue;
    private final String precision;

    public ImpressionData(String instanceId, Double revenue, String precision) {
        this.instanceId = instanceId;
        this.revenue = revenue;
        this.precision = precision;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public Double getRevenue() {
        return revenue;
    }

    public String getPrecision() {
        return precision;
    }
}
