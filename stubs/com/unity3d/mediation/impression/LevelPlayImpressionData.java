/* Stand-in for the LevelPlay SDK (its served release lacks members this project calls): only those members. */
package com.unity3d.mediation.impression;

public class LevelPlayImpressionData {
    private final String adNetwork;
    private final String instanceId;
    private final String creativeId;
    private final Double revenue;
    private final String precision;

    public LevelPlayImpressionData(String adNetwork, String instanceId, String creativeId, Double revenue,
                                   String precision) {
        this.adNetwork = adNetwork;
        this.instanceId = instanceId;
        this.creativeId = creativeId;
        this.revenue = revenue;
        this.precision = precision;
    }

    public String getAdNetwork() { return adNetwork; }

    public String getInstanceId() { return instanceId; }

    public String getCreativeId() { return creativeId; }

    public Double getRevenue() { return revenue; }

    public String getPrecision() { return precision; }
}
