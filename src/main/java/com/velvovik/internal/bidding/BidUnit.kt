/*
 * A bid unit is a BidResult that answers its own load: its price is its ad's price, and it is
 * closed without an ad or once the ad expires. load tags the unit's request with the auction id
 * before loading starts. SourceBidUnit, RtbBidUnit and NativeBidUnit add a source's settings, the
 * request's parameters or a shared bid token.
 */
package com.velvovik.internal.bidding

import android.util.Log
import com.velvovik.internal.content.AdRequest
import com.velvovik.internal.mediation.BidResult
import com.velvovik.internal.mediation.MediationSettings
import com.velvovik.mediation.debug

/**
 * A unit of a bidding flow. It is its own load callback, and its owner is the flow.
 */
internal open class BidUnit(request: AdRequest) : BidResult(request) {

    /** The best price that this unit beat when it last won, and its source. */
    var savedPrice = 0.0
    /**
     * Holds the source whose best price this unit beat, next to savedPrice.
     */
    var savedSource = 0

    /**
     * Uses the owning flow's tag, else the format label, then the network, as in "<owner tag> >
     * AdMob".
     */
    override val logTag: String
        get() = (owner?.get()?.logTag ?: request.format.label) + " > " + mediationInfo.net

    /** A unit without an ad has no bid: a failed load sets no floor. */
    override fun getCostPerMille(): Double = ad?.costPerMille ?: 0.0

    /** No ad, or an ad that can no longer be shown. */
    fun isClosed(): Boolean = ad?.isExpired ?: true

    /** Loads the unit for the request in the auction of the given id. */
    fun load(request: AdRequest, auctionId: String, params: AdRequest?) {
        // The auction id goes on this unit's own request. Loading starts with the given params, or
        // the given request when params is null.
        this.request.setParameter("auction_id", auctionId)
        startLoading(params ?: request)
    }

    /** Tells the unit that it lost: 102 to another bid, 103 to the winner of the mediation. */
    fun noticeLoss(code: Int, price: Double, source: Int) {
        // Only logs the notice. ${'$'} prints a literal dollar sign, as in "Loss notice 102: price
        // $1.5 of source 4".
        debug("Loss notice $code: price ${'$'}$price of source $source", Log.DEBUG)
    }
}

/** A bid of a source for the request, under the source's settings. */
internal open class SourceBidUnit(request: AdRequest, val config: MediationSettings) : BidUnit(request)

/** The request's parameters, as a client bid takes them. */
internal class RequestParamsHolder(val request: AdRequest)

/** A bid that the adapter makes on the client. */
internal class RtbBidUnit(val params: RequestParamsHolder) : BidUnit(params.request)

/** A request that goes to the server bid flow. */
internal class BidRequestUnit(val request: AdRequest)

/** The server bid flow: one native ad of the library, loaded with the bid token for all its units. */
internal class NativeBidUnit(
    val units: Array<BidRequestUnit>,
    nativeAd: AdRequest,
    val token: String
) : BidUnit(nativeAd) {
    init {
        // The token is stored on the native request as soon as the unit is made.
        nativeAd.setParameter("bid_token", token)
    }
}
