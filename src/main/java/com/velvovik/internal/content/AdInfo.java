package com.velvovik.internal.content;

import com.velvovik.internal.mediation.MediationSource;
import com.velvovik.sdk.AdFormat;

/**
 * Read-only view of an ad's network, format, labels and earnings values.
 */
public interface AdInfo {
    MediationSource getSource();

    AdFormat getFormat();

    /**
     * Get Ad placement label.
     */
    String getPlacement();

    /**
     * Get Ad label.
     */
    String getUnitLabel();

    /**
     * Get Network Ad ID.
     */
    String getSourceUnitId();

    /**
     * Get Advertise Creative ID.
     */
    String getCreativeId();

    String getSourceName();

    int getRevenuePrecision();

    double getCpm();

    double getRevenue();

    String getNetworkId();
}
