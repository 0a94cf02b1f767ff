/*
 * What an adapter reads to load one unit, plus the two calls that finish the load. The base
 * adapter, for example, calls onFailure directly from loadAd. forBannerAd and forNativeAd give the
 * format-specific views.
 */
package com.velvovik.mediation.core;

import android.content.Context;

import com.cleversolutions.ads.AdError;
import com.velvovik.mediation.api.MediationAdListener;
import com.velvovik.sdk.AdFormat;

/**
 * One network unit's load request, as an adapter sees it: what to load and where the result goes.
 */
public interface MediationAdUnitRequest {
    String getUnitId();

    AdFormat getFormat();

    double getFloor();

    String getPlacement();

    String getUnitLabel();

    String getBidResponse();

    Context getContext();

    MediationAdListener getListener();

    /** This request as a banner request, or null when it has no banner size. */
    MediationBannerAdRequest forBannerAd();

    /** This request as a native request (a native ad, or a banner shown by one), or null. */
    MediationNativeAdRequest forNativeAd();

    void onSuccess(MediationAd ad);

    void onFailure(AdError error);
}
