/*
 * Lets an adapter set a request's AdChoices position and video mute.
 */
package com.velvovik.mediation.core;

public interface MediationMutableAdUnitRequest extends MediationAdUnitRequest {
    void setAdChoicesPlacement(int placement);

    void setVideoMuted(boolean muted);
}
