/*
 * Debug unit exposing the current BidResult loader and taking its finish result.
 */
package com.velvovik.internal.mediation;

import com.velvovik.mediation.DebugUnit;

public interface MediationBase extends DebugUnit {

    BidResult getCurrentLoader();

    void onLoaderFinished(BidResult loader, boolean success);
}
