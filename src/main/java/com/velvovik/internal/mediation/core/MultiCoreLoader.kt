/*
 * Runs a waterfall of CoreRequestJob units for one ad request. loadAd stores the request and posts
 * this runnable; run() then walks the units under a lock, starting loads up to config.loadUnits at
 * a time and stopping at the first unit whose floor is below the request floor. When a walked unit
 * holds a compatible cached ad, the best cached unit wins and is delivered through
 * request.onSuccess, sometimes wrapped in a MultiCoreAd. onLoaderFinished adjusts the finished
 * unit's floor and posts the walk again, so the walk repeats after every result. requestAd removes
 * units and hands over to a single CoreMediationUnit when only one is left.
 */
package com.velvovik.internal.mediation.core

import android.util.Log
import com.velvovik.internal.content.AdRequest
import com.velvovik.internal.content.RequestError
import com.velvovik.internal.main.AdController
import com.velvovik.internal.main.AdUnitFactory
import com.velvovik.internal.main.CoreLoaderHolder
import com.velvovik.internal.mediation.BidResult
import com.velvovik.internal.mediation.EventHandlerRef
import com.velvovik.internal.mediation.MediationBase
import com.velvovik.internal.mediation.MediationUnitInfo
import com.velvovik.internal.services.ErrorWork
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import java.lang.ref.WeakReference
import java.util.concurrent.locks.ReentrantLock

internal class MultiCoreLoader(
    private val units: ArrayList<CoreRequestJob>,
    private val config: MultiCoreConfig
) : CoreMediationLoader, MediationBase, Runnable {

    companion object {
        private fun isUnitFrom(
            data: MediationUnitInfo,
            unit: CoreRequestJob
        ): Boolean {
            // Reference equality, so an equal but distinct info object matches no unit.
            return unit.getMediationInfo() === data
        }
    }

    init {
        // MultiCoreAd later reads this weak back-reference to reach getCurrentLoader.
        for (unit in units) {
            unit.owner = WeakReference(this)
        }
    }

    private var request: AdRequest? = null
    private var ownerAd: MultiCoreAd? = null
    private var eventHandler: EventHandlerRef? = null
    /**
     * With optimizeLoad the walk resumes from the last winner's index; -1 starts every walk at 0
     * and never records the winner.
     */
    private var unitIndex: Int = if (config.optimizeLoad) 0 else -1
    private val lock = ReentrantLock()

    /**
     * Falls back to the first unit's format label when no request is stored, and to "None" when
     * the list is empty.
     */
    override val logTag: String
        get() = request?.format?.label
            ?: units.firstOrNull()?.request?.format?.label
            ?: "None"

    override fun loadAd(request: MediationAdUnitRequest) {
        // Any earlier stored request is failed with "Aborted" before it is replaced.
        this.request?.onFailure(AdError("Aborted"))
        this.request = request as AdRequest
        for (unit in units) {
            // Units left in status 12 by an earlier error are reset to status 2, so this request
            // may try them again.
            if (unit.status == 12) {
                unit.status = 2
            }
        }

        debug("MultiCore > Begin request", Log.VERBOSE)
        // The walk runs later through run() on the handler, not on the caller's stack.
        CASHandler.post(this)
    }

    override fun run() {
        // The lock serialises walks posted from loadAd and onLoaderFinished; getCurrentLoader only
        // tries to take it.
        lock.lock()
        try {
            loadUnits()
        } catch (e: Throwable) {
            // Finish the request for the controller when loading crashed
            val request = request
            if (request != null) {
                this.request = null
                debug("MultiCore > Load core units exception " + Log.getStackTraceString(e), Log.WARN)
                val adapter = AdUnitFactory.getAdapter(request.context)
                val format = request.format
                // The controller is told the request is done, and the request itself gets no
                // onFailure call.
                adapter.controllers[format.value]?.onRequestDone(format, this)
            }
        } finally {
            lock.unlock()
        }
    }

    fun loadUnits() {
        val request = request
        if (request == null) {
            debug("MultiCore > Flow lost main request", Log.VERBOSE)
            return
        }
        if (units.isEmpty()) {
            // The stored request is kept here; requestAd reports to the controller when it empties
            // the list.
            debug("MultiCore disable in progress", Log.DEBUG)
            return
        }

        var loadingCount = 0
        var failsCount = 0
        // Units in status 10 count as loading, and units with error code 2 or 10 count as failed;
        // a unit without an error counts as code 0.
        units.forEach {
            if (it.status == 10) loadingCount++
            val errorCode = it.error?.code ?: 0
            if (errorCode == 2
                || errorCode == 10
            ) {
                failsCount++
            }
        }
        // If every unit failed with those codes, the controller ends the request and no walk
        // happens.
        if (failsCount == units.size) {
            val request = this.request ?: units.first().request
            val adapter = AdUnitFactory.getAdapter(request.context)
            val events = adapter.controllers[request.format.value]
            events?.onRequestDone(request.format, this)
            return
        }

        // The last unit is started whatever the walk position is, and it counts toward the
        // loadUnits limit.
        if (config.backfill && units.isNotEmpty()) {
            val lastBid = units.last()
            if (!lastBid.isLoading() && !lastBid.isAdCached()) {
                lastBid.cancelJob()
                lastBid.startLoading(request)
                loadingCount++
                eventHandler?.onEvent(lastBid, 0)
            }
        }

        val floor = request.floor
        var loadingIndex = unitIndex
        // The value -1 means the walk starts at index 0.
        if (loadingIndex < 0) loadingIndex = 0
        while (loadingIndex < units.size) {
            // The walk stops without the final failure check once the limit is reached; for
            // example, with the default of 3 and 3 units loading, nothing new starts.
            if (loadingCount >= config.loadUnits) {
                debug(
                    "MultiCore > Max units in load state $loadingCount", Log.VERBOSE
                )
                return
            }
            val unit = units[loadingIndex]
            loadingIndex++
            if (floor > 0.0 && unit.request.floor < floor) {
                unit.debug("Skipped with floor $floor", Log.VERBOSE)
                // The walk stops at the first unit under the request floor instead of skipping it.
                // For example, a request floor of 2.0 stops at a unit with floor 1.5, and no later
                // unit is tried.
                break
            }
            // Units that are already loading are passed over and are not counted a second time.
            if (unit.isLoading()) continue
            if (unit.isAdCached()) {
                if (unit.request.isCompatible(request)) {
                    eventHandler?.onEvent(unit, 0)
                    // The event call above may clear or deactivate the request, so the request is
                    // read again before delivery.
                    val current = this.request
                    if (current == null || !current.isActive()) {
                        debug("Ad request is lost", Log.DEBUG)
                        this.request = null
                        return
                    }

                    // Select the most profitable cached unit
                    var winBid: CoreRequestJob? = null
                    var loadedUnitIndex = -1
                    // Any cached unit that is not in status 10 competes, on either side of the
                    // walk position. A tie keeps the earlier unit because the comparison is
                    // strict.
                    for (i in units.indices) {
                        val bid = units[i]
                        if (bid.status != 10
                            && (winBid == null || winBid.costPerMille < bid.costPerMille)
                            && bid.isAdCached()
                        ) {
                            winBid = bid
                            loadedUnitIndex = i
                        }
                    }
                    if (winBid == null) {
                        debug("Win unit not found for loaded call", Log.ERROR)
                        // Runs the walk again inside the same locked call.
                        loadUnits()
                        return
                    }
                    // Only optimizeLoad mode records the winner's index, so the next walk resumes
                    // there.
                    if (unitIndex >= 0) {
                        unitIndex = loadedUnitIndex
                    }

                    // A wrapper is used only with several units, ownerLogic enabled, a screen
                    // format, and no live earlier wrapper; otherwise the winner's own ad is
                    // created now.
                    val usingOwner = if (units.size > 1 && config.ownerLogic) {
                        val owner = ownerAd
                        if (owner == null || owner.isExpired()) {
                            current.format.isScreenAd
                        } else {
                            debug("Previously Ad owner is not expired yet", Log.DEBUG)
                            false
                        }
                    } else false
                    val ad: MediationAd? = if (usingOwner) {
                        // The wrapper defers ad creation to show time, when getCurrentLoader may
                        // pick a different cached unit.
                        val owner = MultiCoreAd(winBid)
                        if (isDebugLogEnabled(Log.DEBUG)) {
                            debug(owner.sourceName + ": Create new Ad owner", Log.DEBUG)
                        }
                        ownerAd = owner
                        owner
                    } else winBid.createAd()

                    if (ad == null) {
                        debug("Win unit return null from free ad", Log.ERROR)
                        // Units in status 12 are reset to 2 and the walk starts again.
                        for (retryUnit in units) {
                            if (retryUnit.status == 12) {
                                retryUnit.status = 2
                            }
                        }
                        loadUnits()
                        return
                    }

                    // The request is cleared before the callback, so any later walk stops at its
                    // first check.
                    this.request = null
                    if (config.autoRefresh) {
                        // Units ranked before the winner are scheduled to refresh; for example, a
                        // winner at index 2 refreshes units 0 and 1.
                        for (i in 0 until loadedUnitIndex) {
                            units[i].scheduleRefresh()
                        }
                    }
                    try {
                        current.onSuccess(ad, winBid.request)
                    } catch (e: Throwable) {
                        debug("On Load success callback failed " + Log.getStackTraceString(e), Log.WARN)
                        CASHandler.work(
                            ErrorWork(
                                256, current.context,
                                current.format, winBid.getMediationInfo(),
                                RequestError("Core OnSuccessInternal", e)
                            )
                        )
                    }
                    return
                }
                unit.debug("The ad will be destroyed due to a change in the request parameters", Log.DEBUG)
                unit.release()
            }
            unit.cancelJob()
            unit.startLoading(request)
            loadingCount++
            eventHandler?.onEvent(unit, 0)
        }
        // This is reached when the walk ends at a floor break or at the end of the list with
        // nothing loading. The error with the highest code across all units is reported, or
        // NO_FILL if no unit error has a higher code.
        if (loadingCount == 0) {
            val request = this.request ?: return
            this.request = null
            var endError = AdError.NO_FILL
            for (unit in units) {
                val error = unit.error
                if (error != null && endError.code < error.code) {
                    endError = error
                }
            }
            request.onFailure(endError)
        }
    }

    override fun getLoaderWork(): MediationAdLoaderWork? = null

    override fun requestAd(
        data: MediationUnitInfo,
        format: AdFormat,
        controller: AdController
    ) {
        // Units are matched by identity of their MediationUnitInfo. If one unit remains, the
        // controller switches to a single core and re-dispatches any pending request.
        units.removeAll { isUnitFrom(data, it) }
        if (units.isEmpty()) {
            controller.onRequestDone(format, this)
        } else if (units.size == 1) {
            debug("MultiCore migrated to Single Core implementation", Log.DEBUG)
            val single = CoreMediationUnit(units.first().request)
            controller.coreLoader = single
            val holder = controller.ownerHolder
            // With a newly created holder, the stored request stays on this loader and is not
            // dispatched again.
            if (holder == null) {
                controller.ownerHolder = CoreLoaderHolder(single)
            } else {
                holder.core = single
                this.request?.let { request ->
                    this.request = null
                    request.requester = holder
                    CASHandler.work(request.createWork(holder.core))
                }
            }
        }
    }

    /**
     * Unlike release, this also releases every unit's cached ad.
     */
    override fun prepare() {
        units.forEach { it.release() }
        request = null
    }

    override fun release() {
        // Don't remove units, is core implementation
        request = null
    }

    override fun setEventHandler(handler: EventHandlerRef) {
        eventHandler = handler
    }

    override fun getCurrentLoader(): BidResult? {
        // tryLock never blocks. The scan runs whether or not the lock was taken, and unlock
        // happens only when it was.
        val locked = lock.tryLock()
        try {
            var winUnit: CoreRequestJob? = null
            for (unit in units) {
                // A tie goes to the later unit here because of <=, unlike the strict comparison in
                // loadUnits.
                if (unit.isAdCached()
                    && (winUnit == null || winUnit.costPerMille <= unit.costPerMille)
                ) {
                    winUnit = unit
                }
            }
            if (winUnit != null) {
                // Handing out a unit drops the current wrapper, so a later walk may create a new
                // MultiCoreAd.
                ownerAd = null
                eventHandler?.onEvent(winUnit, 0)
            }
            return winUnit
        } finally {
            if (locked) lock.unlock()
        }
    }

    override fun onLoaderFinished(task: BidResult, isCachedAd: Boolean) {
        // Only a finish with no cached ad and error code 3 counts as an error here; it marks the
        // task with status 12, which loadAd and the null-ad path reset to 2.
        val isError = !isCachedAd && task.error?.code == 3
        if (isError) {
            task.status = 12
        }
        // Raise the floor after a loaded ad, lower it after an error
        val floorFactor = config.floorFactor
        // For example, with a factor of 50, a cached ad at CPM 2.0 sets the floor to 3.0, and an
        // error at floor 1.0 sets it to 0.5. Floors of 0.11 or less are left alone. A lowered
        // floor under 0.1, such as 0.15 becoming 0.075, fails the task with code 2, which
        // loadUnits counts as a failure.
        if (floorFactor > 0) {
            val request = task.request
            val floor = request.floor
            if (floor > 0.11) {
                if (isCachedAd) {
                    request.floor = task.costPerMille * ((floorFactor + 100) * 0.01)
                } else if (isError) {
                    val newFloor = (100 - floorFactor) * 0.01 * floor
                    request.floor = newFloor
                    if (newFloor < 0.1) {
                        task.onError(AdError(2, "Floor is to low"), false)
                    }
                }
            }
        }
        // Events are sent for errors, and for any result when no request is stored; a successful
        // load during an active request is reported by the walk instead.
        if (!isCachedAd || this.request == null) {
            eventHandler?.onEvent(task, 0)
            // When no request is waiting, an errored unit refreshes itself later instead of
            // waiting for the next loadAd.
            if (isError && this.request == null && config.autoRefresh) {
                (task as CoreRequestJob).scheduleRefresh()
            }
        }
        // The walk is always posted again, and it returns at once when no request is stored.
        CASHandler.post(this)
    }
}
