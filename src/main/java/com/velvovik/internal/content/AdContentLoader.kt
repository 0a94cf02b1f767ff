/*
 * Loads the ads of one format through its manager and is itself the requests' callback. A success
 * is posted to the main thread as an AdLoadedTask, where onAdLoaded keeps the ad. A failure clears
 * loading, raises the retry count and, while autoLoad is on, schedules a retry whose delay grows
 * with that count.
 */
package com.velvovik.internal.content

import android.util.Log
import com.cleversolutions.ads.AdError
import com.velvovik.internal.mediation.BiddingController
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.debug
import com.velvovik.sdk.base.CASHandler
import java.lang.ref.WeakReference

/**
 * Loads the ads of one format through its manager. A loaded ad reaches onAdLoaded on the main
 * thread; while autoLoad is on, a failure or a back fill ad schedules a retry.
 */
internal open class AdContentLoader(@JvmField val manager: BiddingController) : MediationAdLoadCallback, DebugUnit {

    /**
     * True from loadAd until a failure.
     */
    @JvmField
    var loading = false

    @JvmField
    var autoLoad = true

    /**
     * Raised by each failure; it sets the delay of the next retry.
     */
    @JvmField
    var retryAttempt = 0

    /** 1 while a retry loads. */
    @JvmField
    var loadState = 0

    /** The last ad that reached onAdLoaded. */
    var ad: MediationAd? = null
        private set

    override val logTag: String
        get() = manager.logTag

    /**
     * A null request is ignored. setCallback also clears the request's answered flag.
     */
    fun loadAd(request: AdRequest?) {
        if (request == null) return
        loading = true
        request.setCallback(this)
        manager.loadAd(request)
    }

    open fun onAdLoaded(ad: MediationAd) {
        // A loaded ad ends any retry state.
        loadState = 0
        this.ad = ad
        debug("${ad.sourceName}: Ad loaded", Log.DEBUG)
    }

    /** Retries after 10 seconds for the first attempt, doubling up to 160. */
    fun scheduleAutoRetry() {
        val task = AutoRetryTask(WeakReference(this))
        // 10000 shifted left by the count, capped at 4 shifts: counts 0, 1 and 2 give 10000, 20000
        // and 40000, and a count of 4 or more gives 160000.
        task.handle = CASHandler.post(10_000 shl retryAttempt.coerceAtMost(4), task)
    }

    override fun onAdLoadBegin(request: MediationAdUnitRequest, adLoader: MediationAdLoader?) {}

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        // The task holds the loader weakly, so a pending task does not keep it alive.
        val task = AdLoadedTask(WeakReference(this), ad)
        task.handle = CASHandler.main(task)
    }

    override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) {
        // The count rises even when autoLoad is off, so the delay is longer once retries resume.
        loading = false
        debug("Load failed: $error", Log.DEBUG)
        retryAttempt++
        if (autoLoad) scheduleAutoRetry()
    }
}
