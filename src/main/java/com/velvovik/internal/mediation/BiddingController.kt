/*
 * Runs one request through bidding and then the waterfall, each posted with CASHandler, and
 * answers it once. loadAd resets the state and posts the bidding flow, or calls finish at once
 * when there is none. finish posts the waterfall once per request and otherwise answers it with
 * the better of the two current loaders. Setting loadParams to null marks the request answered, so
 * later finish calls do nothing.
 */
package com.velvovik.internal.mediation

import com.cleversolutions.ads.AdError
import com.velvovik.internal.bidding.BiddingFlow
import com.velvovik.internal.content.AdRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler

/**
 * Runs one request of a format: the bidding flow first, then the waterfall down to the best bid,
 * then hands the highest-priced ad of the two to the request, or fails it with NO_FILL.
 */
internal class BiddingController(
    val format: AdFormat,
    private val bidding: BiddingFlow?,
    private val waterfall: MediationWaterfall?
) : MediationUnit {

    /** The last request: kept after its answer, so a retry can load it again. */
    @JvmField
    var request: AdRequest? = null

    /** The request being answered, null once answered. */
    var loadParams: AdRequest? = null
        private set

    /** Only a flow of this priority runs. */
    var priority = 0

    /** Waterfall units below this priority are skipped. */
    var minLevel = 0

    /** The best price so far: the waterfall stops at units below it. */
    var floor = 0.0

    var eventRef: EventHandlerRef? = null

    private var waterfallStarted = false

    override val logTag: String
        get() = format.label

    init {
        bidding?.controller = this
        waterfall?.controller = this
    }

    fun loadAd(request: AdRequest) {
        this.request = request
        loadParams = request
        // The floor starts at the request's own floor and only rises. For example, with a floor of
        // 1.0, bids of 0.8 and then 1.5 leave it at 1.5.
        floor = request.floor
        waterfallStarted = false
        if (bidding != null) {
            bidding.running = true
            CASHandler.post(bidding)
        } else {
            finish()
        }
    }

    fun addBid(price: Double) {
        if (price > floor) floor = price
    }

    /** The bidding is done: the waterfall runs next; once it is done too, the request is answered. */
    fun finish() {
        val waterfall = waterfall
        // waterfallStarted lets the waterfall run at most once per loadAd, and a null loadParams
        // means the request is already answered, so nothing starts.
        if (waterfall != null && !waterfallStarted && loadParams != null) {
            waterfallStarted = true
            waterfall.unitIndex = 0
            CASHandler.post(waterfall)
            return
        }
        complete()
    }

    private fun complete() {
        val request = loadParams ?: return
        loadParams = null
        val bidWinner = bidding?.getCurrentLoader()
        val waterfallWinner = waterfall?.getCurrentLoader()
        // The waterfall wins only with a strictly higher price. For example, 2.0 against a bid of
        // 2.0 keeps the bid, and when there is no bid winner the waterfall's loader is taken.
        val winner = if (bidWinner == null || (waterfallWinner != null
                    && waterfallWinner.costPerMille > bidWinner.costPerMille)) waterfallWinner else bidWinner
        if (bidding != null && winner != null) {
            if (winner === bidWinner) bidding.switchLoader(winner, waterfallWinner)
            else bidding.startLoading(winner)
        }
        val ad = winner?.createAd()
        if (ad == null) {
            request.onFailure(AdError.NO_FILL)
        } else {
            request.onSuccess(ad, winner.request)
        }
    }
}
