/*
 * These are the calls a request's owner gets during one load: a start, with whatever loader the
 * adapter returned (possibly null), then either a success with the ad or a failure with its error.
 */
package com.velvovik.mediation.api

import com.cleversolutions.ads.AdError
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest

/** Where a request's load result goes. */
interface MediationAdLoadCallback {
    fun onAdLoadBegin(request: MediationAdUnitRequest, adLoader: MediationAdLoader?)

    fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd)

    fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError)
}
