/*
 * Adds the banner size to a unit request.
 */
package com.velvovik.mediation.core;

import com.cleversolutions.ads.AdSize;

public interface MediationBannerAdRequest extends MediationAdUnitRequest {
    AdSize getAdSize();
}
