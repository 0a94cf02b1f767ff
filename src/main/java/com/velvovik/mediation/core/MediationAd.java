/*
 * The view of a loaded ad that loaders, bridges and listeners share. Identity and price are
 * read-only here. The listener is the one thing callers may set, for example when the ad is handed
 * to a show.
 */
package com.velvovik.mediation.core;

import com.velvovik.mediation.api.MediationAdListener;

import java.util.Map;

/**
 * A loaded ad: the source that filled it, its unit, creative and price, and the listener of its
 * events.
 */
public interface MediationAd {
    int getSource();

    String getSourceName();

    String getUnitId();

    String getCreativeId();

    double getCostPerMille();

    int getRevenuePrecision();

    Map<String, String> getExtras();

    MediationAdListener getListener();

    void setListener(MediationAdListener listener);

    boolean isExpired();

    void destroy();
}
