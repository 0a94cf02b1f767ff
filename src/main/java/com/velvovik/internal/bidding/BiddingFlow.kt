/*
 * Runs one round of bid loading over a fixed set of bid units for a BiddingController and tells
 * the controller when the round is over. run starts or reuses each unit, and the units report back
 * through onLoaderFinished. The controller is finished once canFinish sees no pass in progress and
 * no unit with status 10. The running flag and the units' statuses are the shared state that
 * decides when finish is called. getCurrentLoader picks the highest price, and startLoading and
 * switchLoader tell the other units they lost.
 */
package com.velvovik.internal.bidding

import android.util.Log
import com.velvovik.internal.mediation.BidResult
import com.velvovik.internal.mediation.BiddingController
import com.velvovik.internal.mediation.MediationManager
import com.velvovik.internal.services.AppServices
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler

import java.lang.ref.WeakReference
import java.util.UUID

internal class BiddingFlow(
    val units: Array<BidUnit>,
    var priority: Int
) : MediationManager, Runnable {

    /**
     * While true, canFinish returns false, so onLoaderFinished cannot finish the controller in the
     * middle of a pass; run clears it on every exit except a postponed one.
     */
    var running = false
    var controller: BiddingController? = null

    init {
        for (i in this.units.indices) {
            // Each unit holds only a weak reference back to this flow, so the units do not keep
            // the flow alive.
            this.units[i].owner = WeakReference(this)
        }
    }

    /**
     * The unit count is one past the last index that getAdLoader accepts.
     */
    override fun getLoadIndex(): Int = units.size

    override val logTag: String
        get() = (controller?.logTag ?: "Unlinked") + " > Bidding"

    /**
     * Without a controller there is nothing to notify. The other early exits clear running and
     * call finish, so the controller is not left waiting.
     */
    override fun run() {
        val controller = controller ?: run {
            debug("Flow lost controller", Log.DEBUG)
            return
        }
        val request = controller.request ?: run {
            debug("Flow lost request", Log.DEBUG)
            running = false
            controller.finish()
            return
        }
        if (units.isEmpty()) {
            debug("Flow have no ad units", Log.VERBOSE)
            running = false
            controller.finish()
            return
        }
        if (priority != controller.priority) {
            debug("Skip low priority request", Log.VERBOSE)
            running = false
            controller.finish()
            return
        }

        // A postponed flow returns with running unchanged and without calling finish.
        if (request.owner == "Core" && AppServices.deferTask(this)) {
            debug("Flow was postponed", Log.VERBOSE)
            return
        }
        // For adSize kind 3, only units whose format is NATIVE are loaded and every other unit is
        // skipped.
        val makeOnlyNativeBids = request.adSize.kind == 3
        // One id is shared by every load started in this pass.
        val uuid = UUID.randomUUID().toString()
        for (unit in units) {
            if (unit.isSkipped) continue
            if (makeOnlyNativeBids && unit.mediationInfo.format !== AdFormat.NATIVE) {
                unit.debug("Skip as not intended for Thin banner size", Log.DEBUG)
                continue
            }

            if (unit.isAdCached()) {
                // A cached ad is reused only if its price reaches the floor and its info accepts
                // the request. Otherwise it is destroyed and loaded again.
                if (request.floor <= unit.costPerMille && unit.mediationInfo.accepts(request)) {
                    unit.ad?.let {
                        if (unit.isDebugLogEnabled(Log.DEBUG)) {
                            unit.debug(
                                it.sourceName + ": Cached Bid \$" + AppServices.priceFormat.format(unit.costPerMille),
                                Log.DEBUG
                            )
                        }
                    }
                    controller.eventRef?.onEvent(unit, 1)
                    controller.addBid(unit.costPerMille)
                    continue
                }
                unit.debug("The ad will be destroyed due to a change in the request parameters", Log.DEBUG)
                unit.destroy()
            }
            // Reached by uncached units and by cached units that were just destroyed.
            unit.load(request, uuid, controller.loadParams)
            controller.eventRef?.onEvent(unit, 1)
        }
        // If a unit is still at status 10, finish is left to a later onLoaderFinished call that
        // finds canFinish true.
        running = false
        if (canFinish()) {
            controller.finish()
        }
    }

    override fun getCurrentLoader(): BidResult? {
            var winner: BidResult? = null
            for (unit in units) {
                if (unit.isClosed()) continue
                val ad = unit.ad ?: continue
                if (ad is MediationAdBid) continue

                // Ties go to the later unit. For prices 1.0, 2.0, 2.0, the third unit wins because
                // 2.0 > 2.0 is false.
                if (winner == null || !(winner.costPerMille > unit.costPerMille)) {
                    winner = unit
                }
            }
            return winner
        }

    fun canFinish(): Boolean {
        if (running) return false
        for (adUnit in units) {
            // Any unit with status 10 keeps the flow open.
            if (adUnit.status == 10) {
                return false
            }
        }
        return true
    }

    override fun getAdLoader(index: Int): BidResult {
        return units[index]
    }

    /**
     * Every unit, the winner included, gets loss code 103 with the winner's price and source.
     */
    override fun startLoading(winner: BidResult) {
        val price = winner.costPerMille
        val source = winner.source
        for (unit in units) {
            unit.noticeLoss(103, price, source)
        }
    }

    override fun switchLoader(winner: BidResult, newWinner: BidResult?) {
        // Throws ClassCastException if winner is not a BidUnit.
        winner as BidUnit
        // Starts from newWinner's price, or from 0.0 with source 0 when there is none. A
        // NativeBidUnit keeps its earlier saved price if that is higher.
        var price = newWinner?.costPerMille ?: 0.0
        var source = newWinner?.ad?.source ?: 0
        if (winner is NativeBidUnit) {
            if (price < winner.savedPrice) {
                price = winner.savedPrice
                source = winner.savedSource
            }
        }
        // Only other units with a cached ad count. With newWinner at 1.5 and cached units at 2.0
        // and 0.8, savedPrice becomes 2.0 with that unit's source, and both units get loss code
        // 102.
        for (unit in units) {
            if (unit === winner || !unit.isAdCached()) continue
            if (price < unit.costPerMille) {
                price = unit.costPerMille
                source = unit.source
            }
            unit.noticeLoss(102, winner.costPerMille, winner.source)
        }
        winner.savedSource = source
        winner.savedPrice = price
    }

    override fun onLoaderFinished(task: BidResult, success: Boolean) {
        val controller = controller ?: return
        controller.eventRef?.onEvent(task, 1)
        controller.addBid(task.costPerMille)
        // completeBidding runs through CASHandler instead of inline, and it adds the task's price
        // once more before finish.
        if (canFinish()) CASHandler.post { completeBidding(controller, task) }
    }

    companion object {
        internal fun completeBidding(controller: BiddingController, winner: BidResult) {
            controller.addBid(winner.costPerMille)
            controller.finish()
        }
    }
}
