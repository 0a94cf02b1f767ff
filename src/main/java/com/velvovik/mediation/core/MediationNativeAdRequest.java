/*
 * Exposes a native request's AdChoices position and start-muted setting.
 */
package com.velvovik.mediation.core;

public interface MediationNativeAdRequest extends MediationAdUnitRequest {
    int getAdChoicesPlacement();

    boolean isStartVideoMuted();
}
