/*
 * Mediation loader contract that is itself a MediationAdLoaderWork and debug unit. It has methods
 * to prepare, request an ad for a unit, format and controller, set an event handler and release.
 */
package com.velvovik.internal.mediation.core;

import com.velvovik.internal.mediation.MediationUnitInfo;
import com.velvovik.internal.mediation.EventHandlerRef;
import com.velvovik.internal.main.AdController;
import com.velvovik.mediation.DebugUnit;
import com.velvovik.mediation.core.MediationAdLoaderWork;
import com.velvovik.sdk.AdFormat;

public interface CoreMediationLoader extends MediationAdLoaderWork, DebugUnit {

    MediationAdLoaderWork getLoaderWork();

    void prepare();

    void requestAd(MediationUnitInfo info, AdFormat format, AdController controller);

    void setEventHandler(EventHandlerRef handler);

    void release();
}
