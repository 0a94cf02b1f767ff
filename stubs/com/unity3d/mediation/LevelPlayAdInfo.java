/* Stand-in for the LevelPlay SDK (its served release lacks members this project calls): only those members. */
package com.unity3d.mediation;

public class LevelPlayAdInfo {
    private final String auctionId;
    private final String adNetwork;
    private final String instanceId;
    private final String creativeId;
    private final double revenue;
    private final String precision;

    public LevelPlayAdInfo(String auctionId, String adNetwork, String instanceId, String creativeId,
                           double revenue, String precision) {
        this.auctionId = auctionId;
        this.adNetwork = adNetwork;
        this.instanceId = instanceId;
        this.creativeId = creativeId;
        this.revenue = revenue;
        this.precision = precision;
    }

    public String getAuctionId() { return auctionId; }

    public String getAdNetwork() { return adNetwork; }

    public String getInstanceId() { return instanceId; }

    public String getCreativeId() { return creativeId; }

    public double getRevenue() { return revenue; }

    public String getPrecision() { return precision; }
}
