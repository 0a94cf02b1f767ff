/*
 * Walks an ordered array of BidResult units one at a time on behalf of a BiddingController. run is
 * the step function: it skips units below minLevel or marked skipped, stops at the price floor or
 * at a cached ad that accepts the current load params, and otherwise starts loading the current
 * unit and returns. Each unit holds a weak reference back to this object; when a unit reports,
 * onLoaderFinished records a bid or advances unitIndex and reposts run on CASHandler, so the walk
 * continues across callbacks. complete moves the index to the end, logs a status strip and calls
 * controller.finish.
 */
package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.services.AppServices
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import java.lang.ref.WeakReference

internal class MediationWaterfall(
    @JvmField val units: Array<BidResult>,
    useWinner: Boolean,
) : MediationManager, Runnable {

    @JvmField
    var controller: BiddingController? = null
    /**
     * Position of the unit being tried; it starts at units.size, so run goes straight to complete
     * unless the index is lowered first.
     */
    @JvmField
    var unitIndex = units.size
    /**
     * -1 turns winner tracking off for good, since it is only updated while already non-negative;
     * otherwise it holds the position of the cached unit that ended the walk.
     */
    @JvmField
    var winnerIndex = if (useWinner) 0 else -1

    override val logTag: String
        get() = (controller?.logTag ?: "Unlinked") + " > Waterfall"

    /**
     * Plain array access: an out-of-range index throws rather than returning null.
     */
    override fun getAdLoader(index: Int): BidResult? {
        return units[index]
    }


    init {
        for (task in units) {
            task.owner = WeakReference(this)
        }
    }

    override fun run() {
        val controller = controller
        if (controller == null) {
            // Without a controller the walk just stops; complete is not called, so finish is not
            // reached.
            debug(this, "Flow lost controller", Log.DEBUG)
            return
        }

        val dataSource = controller.loadParams
        if (dataSource == null) {
            debug(this, "Skipped with no load params", Log.DEBUG)
            complete(controller)
            return
        }

        // When deferTask returns true, this run ends without advancing the index or finishing.
        if (dataSource.owner == "Core" && AppServices.deferTask(this)) {
            debug(this, "Request was postponed", Log.VERBOSE)
            return
        }
        while (true) {
            if (unitIndex >= units.size) break
            val nextTask = units[unitIndex]
            val priority = nextTask.settings.priority

            // Skip units below the controller's minimum level.
            if (priority < controller.minLevel) {
                unitIndex++
            } else if (controller.floor > 0.0 && nextTask.mediationInfo.price < controller.floor) {
                debug(this, "Skipped with floor ${controller.floor}", Log.DEBUG)
                break
            } else {
                // Wait until the unit reports its result.
                if (nextTask.status == 10) {
                    return
                }

                if (nextTask.isSkipped) {
                    unitIndex++
                    continue
                }

                if (nextTask.isAdCached) {
                    // A cached ad is reused only if its info accepts the current params. Otherwise
                    // it is destroyed and loaded again.
                    if (nextTask.mediationInfo.accepts(dataSource)) {
                        controller.eventRef?.onEvent(nextTask, 2)

                        controller.addBid(nextTask.costPerMille)

                        // Remember the position of the winner.
                        if (winnerIndex >= 0) {
                            winnerIndex = unitIndex
                        }

                        break // stop at the cached ad.
                    }
                    debug(nextTask, "The ad will be destroyed due to a change in the request parameters", Log.DEBUG)
                    // The destroyed unit falls through to startLoading, so the same position is
                    // loaded again with the new params.
                    nextTask.destroy()
                }
                nextTask.startLoading(dataSource)
                controller.eventRef?.onEvent(nextTask, 2)
                return
            }
        }

        // Running past the last unit without a cached hit resets the winner position to 0.
        if (winnerIndex >= 0 && unitIndex >= units.size) {
            winnerIndex = 0
        }

        complete(controller)
    }

    override fun getCurrentLoader(): BidResult? {
        // Scans the whole array, not from unitIndex, so the first cached unit in order is
        // returned.
        for (unit in units) {
            if (unit.isAdCached) {
                return unit
            }
        }
        return null
    }

    override fun getLoadIndex(): Int {
        return units.size
    }

    fun complete(controller: BiddingController) {
        unitIndex = units.size
        // One character per unit: 1 or 15 give "_", 10 gives "~", 16 gives ">", otherwise "+" for
        // cached, "*" for no ad and "-" for an ad that is not cached; for example "+*_".
        if (isDebugLogEnabled(this, Log.VERBOSE) && units.isNotEmpty()) {
            val shortLog = units.joinToString("") {
                when (it.status) {
                    1, 15 -> "_"
                    10 -> "~"
                    16 -> ">"
                    else -> if (it.isAdCached) "+" else if (it.ad == null) "*" else "-"
                }
            }
            debug(this, shortLog, Log.VERBOSE)
        }
        controller.finish()
    }

    override fun startLoading(caller: BidResult) {
        // Not used by the waterfall.
    }

    override fun switchLoader(old: BidResult, new: BidResult) {
        // Not used by the waterfall.
    }

    override fun onLoaderFinished(caller: BidResult, success: Boolean) {
        val controller = controller ?: return
        // The index is read before any change so the repost check below uses the position at
        // callback time.
        val index = unitIndex
        if (success) {
            val ad = caller.ad
            if (ad is MediationAdBid) {
                // A bid-type ad cannot be used by this walk, so the unit is destroyed and failed
                // with code 10 instead of being counted.
                val error = AdError(10, "Bid Ad not supported in the processing")
                if (isDebugLogEnabled(caller, Log.ERROR)) {
                    debug(caller, "${ad.getSourceName()}: $error", Log.ERROR)
                }
                // Hard destroy bid adapters.
                caller.destroy()
                caller.onError(error, true)
                controller.eventRef?.onEvent(caller, 2)
            } else {
                controller.addBid(caller.costPerMille)
            }
        } else if (index < units.size && units[index] === caller) {
            unitIndex++
            controller.eventRef?.onEvent(caller, 2)
        }

        // Reposting instead of calling run directly lets the next step run later on CASHandler
        // instead of inside this callback.
        if (index < units.size) {
            CASHandler.post(this)
        }
    }
}
