/*
 * Adapts one AdRequest to the mediation loader and callback interfaces. loadAd starts the wrapped
 * request with this unit as its callback, and the onAdLoad methods route the outcome to the caller
 * stored in pendingRequest. Every status change goes through setStatus, which also notifies the
 * event handler. A loaded ad with no active caller is kept for the next loadAd.
 */
package com.velvovik.internal.mediation.core

import android.util.Log
import com.velvovik.internal.content.AdRequest
import com.velvovik.internal.content.RequestError
import com.velvovik.internal.main.AdController
import com.velvovik.internal.mediation.EventHandlerRef
import com.velvovik.internal.mediation.MediationUnitInfo
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.api.MediationInternalEventUnit
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError

/**
 * Runs one AdRequest as a core loader and keeps a loaded ad that nobody took, so the next
 * matching loadAd can reuse it.
 */
class CoreMediationUnit(
    val request: AdRequest
) : CoreMediationLoader, MediationAdLoadCallback, MediationInternalEventUnit {

    /**
     * Mirrors the wrapped request; loadAd sets it to the floor of each new request.
     */
    override val costPerMille: Double
        get() = request.costPerMille

    /**
     * Starts at 1 and changes only through setStatus, so every change reaches the event handler.
     */
    private var statusCode = 1

    override val status: Int
        get() = statusCode

    override var error: AdError? = null
        private set

    // Status 2 is set once an ad has been loaded
    override val isAdCached: Boolean
        get() = statusCode == 2

    override val sourceName: String
        get() = request.mediationInfo!!.net

    override val versionInfo: String
        get() = request.adapter?.sdkVersion ?: ""

    override val logTag: String
        get() = request.format.label + " > Core"

    override val networkInfo: MediationInfo
        get() = request.mediationInfo!!

    /**
     * Returns a new unit over a cloned request only when core_parallel is 1. The parameter
     * defaults to 1 when the settings mode is 2 and to 0 otherwise, and without mediationInfo
     * nothing is returned.
     */
    override fun getLoaderWork(): MediationAdLoaderWork? {
        val info = request.mediationInfo ?: return null
        val settings = info.source.config
        val parallel = settings.getIntParameter("core_parallel",
            if (settings.mode == 2) 1 else 0)
        if (parallel == 1) {
            return CoreMediationUnit(request.cloneRequest())
        }
        return null
    }

    override val revenuePrecision: Int
        get() = 0

    private var pendingRequest: AdRequest? = null
    /**
     * Loaded ad that had no active caller, kept for the next loadAd.
     */
    private var cachedAd: MediationAd? = null

    private var loader: MediationAdLoader? = null

    /**
     * The cache is cleared in both branches, so a kept ad is offered only once. With a cached CPM
     * of 2.5, a floor of 2.0 on a compatible request reuses it, while a floor of 3.0 destroys it
     * and starts a new load.
     */
    override fun loadAd(request: MediationAdUnitRequest) {
        val lastPending = pendingRequest
        if (lastPending != null) {
            lastPending.onFailure(AdError("Aborted"))
        }
        val lastAd = cachedAd
        if (lastAd != null) {
            cachedAd = null
            if (request.floor <= lastAd.costPerMille && this.request.isCompatible(request)) {
                if (isDebugLogEnabled(Log.DEBUG)) {
                    debug("${lastAd.sourceName}: Apply cached previously Ad", Log.DEBUG)
                }
                (request as AdRequest).onSuccess(lastAd)
                return
            } else {
                if (isDebugLogEnabled(Log.DEBUG)) {
                    debug("${lastAd.sourceName}: The ad will be destroyed due to a change in the request parameters", Log.DEBUG)
                }
                try {
                    lastAd.destroy()
                } catch (t: Throwable) {
                    debug("Destroy not used ad ${Log.getStackTraceString(t)}", Log.ERROR)
                }
            }
        }

        // The casts require an AdRequest. The request is configured and set to status 10 before
        // this unit becomes its callback and the load starts, so results find the new
        // pendingRequest already set.
        pendingRequest = request as AdRequest
        this.request.applyRequest(request)
        this.request.costPerMille = request.floor
        this.request.lastError = null
        setStatus(10)
        this.request.setCallback(this)
        this.request.startRequest()
    }

    override fun onAdLoadBegin(request: MediationAdUnitRequest, adLoader: MediationAdLoader?) {
        loader = adLoader
    }

    /**
     * Codes 2, 6 and 10 and any RequestError are posted to the wrapped request with a flag, and
     * the pending caller keeps waiting. Only other errors fail that caller and clear it.
     */
    override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) {
        this.error = error
        loader = null
        setStatus(12)
        when (error.code) {
            2, 6 -> {
                this.request.postResult(512, error)
            }
            10 -> {
                this.request.postResult(4, error)
            }
            else -> {
                if (error is RequestError) {
                    this.request.postResult(16, error)
                    return
                }
                pendingRequest?.onFailure(error)
                pendingRequest = null
            }
        }
    }

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        this.error = null
        setStatus(2)
        val lastCallback = pendingRequest
        pendingRequest = null
        loader = null
        // A missing or inactive caller would lose the ad, so it is cached instead.
        if (lastCallback != null && lastCallback.isActive()) {
            lastCallback.onSuccess(ad)
        } else {
            cachedAd = ad
            if (isDebugLogEnabled(Log.DEBUG)) {
                debug("${ad.sourceName}: Save not used ad for next request", Log.DEBUG)
            }
        }
    }

    /**
     * Detaching the callback stops later results of the wrapped request from reaching this unit; a
     * cached ad is kept.
     */
    override fun prepare() {
        request.setCallback(null)
        pendingRequest = null
        loader = null
        error = null
        setStatus(15)
    }

    private fun setStatus(status: Int) {
        statusCode = status
        eventHandler?.onEvent(this, 0)
    }

    /**
     * Only forgets the waiting caller; the cached ad and the loader stay.
     */
    override fun release() {
        pendingRequest = null
    }

    private var eventHandler: EventHandlerRef? = null

    override fun setEventHandler(handler: EventHandlerRef?) {
        eventHandler = handler
    }

    override fun toggleIgnoreMode() {
        // Do nothing
    }

    override fun requestAd(
        data: MediationUnitInfo,
        format: AdFormat,
        controller: AdController
    ) {
        // Uses identity comparison, so an equal but distinct MediationUnitInfo is ignored.
        if (request.mediationInfo === data) {
            controller.requestAd(format, this)
        }
    }
}
