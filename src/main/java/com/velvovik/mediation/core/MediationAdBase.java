/*
 * A plain mutable holder behind MediationAd. A network's ad subclass fills the fields through
 * setters after loading, or copies them all at once from another ad with setInformation. destroy
 * drops the listener and makes the ad count as expired. Nothing here is synchronized.
 */
package com.velvovik.mediation.core;

import com.velvovik.internal.mediation.MediationSourceUtils;
import com.velvovik.mediation.api.MediationAdListener;

import java.util.Map;

/**
 * The information of a loaded ad, which a network's ad fills in, and its listener.
 */
public abstract class MediationAdBase implements MediationAd {
    /**
     * Kept as a code and turned into a name only by getSourceName.
     */
    private int source;
    private String unitId;
    private String creativeId;
    private double costPerMille;
    private int revenuePrecision;
    private Map<String, String> extras;
    private MediationAdListener listener;
    /**
     * The only expiry state: destroy sets it and nothing in this class clears it.
     */
    private boolean destroyed;

    @Override
    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    @Override
    public String getSourceName() {
        // The name is looked up on every call, so it follows any later change of source.
        return MediationSourceUtils.INSTANCE.getSource(source).name;
    }

    @Override
    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    @Override
    public double getCostPerMille() {
        return costPerMille;
    }

    public void setCostPerMille(double costPerMille) {
        this.costPerMille = costPerMille;
    }

    @Override
    public int getRevenuePrecision() {
        return revenuePrecision;
    }

    public void setRevenuePrecision(int revenuePrecision) {
        this.revenuePrecision = revenuePrecision;
    }

    @Override
    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    /** Takes the other ad's source, unit, creative, price, precision and extras. */
    public void setInformation(MediationAd ad) {
        // The listener and the destroyed flag are left as they were; only the ad's information is
        // taken.
        source = ad.getSource();
        unitId = ad.getUnitId();
        creativeId = ad.getCreativeId();
        costPerMille = ad.getCostPerMille();
        revenuePrecision = ad.getRevenuePrecision();
        extras = ad.getExtras();
    }

    @Override
    public MediationAdListener getListener() {
        return listener;
    }

    @Override
    public void setListener(MediationAdListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isExpired() {
        // Expiry here means only that destroy has run; this class keeps no time limit.
        return destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
        // After destroy, getListener returns null, so later events have no listener to reach
        // through it.
        listener = null;
    }
}
