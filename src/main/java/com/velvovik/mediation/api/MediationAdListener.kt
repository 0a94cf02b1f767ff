/*
 * The contract between a shown ad and its owner. The ad reads its format, placement, verification
 * data and context service from here, asks for an activity, and reports each show event back,
 * passing itself as the first argument.
 */
package com.velvovik.mediation.api

import android.app.Activity
import com.cleversolutions.ads.AdError
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat

/**
 * Hears the events of an ad that is shown, and gives the ad what it needs to show.
 */
interface MediationAdListener : DebugUnit {
    val format: AdFormat
    val placement: String?
    val serverSideVerificationData: String?
    val contextService: ContextService

    /** The activity to show on, or null after a show failure has been reported. */
    fun requireUIContext(ad: MediationAd): Activity?

    fun onAdShowed(ad: MediationAd)

    fun onAdImpression(ad: MediationAd)

    fun onAdClicked(ad: MediationAd)

    fun onAdFailedToShow(ad: MediationAd, error: AdError)

    fun onAdDismissed(ad: MediationAd)

    fun onUserEarnedReward(ad: MediationAd)

    fun onAdExpired(ad: MediationAd)
}
