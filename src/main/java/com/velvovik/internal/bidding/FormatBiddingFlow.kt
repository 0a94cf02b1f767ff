/*
 * Builds the mediation of one format from the remote data. The constructor makes a request for
 * each unit serving the format, in the data's order. createController splits them into a bidding
 * flow and a waterfall under one BiddingController and points every serving unit back at that
 * controller. Build the requests first, then call createController.
 */
package com.velvovik.internal.bidding

import android.content.Context
import com.velvovik.internal.content.AdRequest
import com.velvovik.internal.main.RemoteData
import com.velvovik.internal.mediation.BidResult
import com.velvovik.internal.mediation.BiddingController
import com.velvovik.internal.mediation.MediationWaterfall
import com.velvovik.sdk.AdFormat
import java.lang.ref.WeakReference

/**
 * The library's mediation of one format: a request for each unit that serves the format in the
 * remote data; the bid units run as a bidding flow, the units left as a waterfall in their order.
 */
internal class FormatBiddingFlow(
    context: Context,
    format: AdFormat,
    casId: String,
    remoteData: RemoteData
) : BiddingFlowBase(format, casId, remoteData) {

    init {
        // Units keep their remote-data order, which the waterfall then follows.
        for (info in remoteData.units) {
            if (info.serves(format)) requests.add(AdRequest(context, info))
        }
    }

    fun createController(priority: Int): BiddingController {
        val bidUnits = buildBidUnits()
        // Runs after buildBidUnits, so the waterfall holds the non-null requests left in the list
        // at that point.
        val waterfallUnits = requests.filterNotNull().map { BidResult(it) }
        val controller = BiddingController(
            format,
            BiddingFlow(bidUnits.toTypedArray(), priority),
            MediationWaterfall(waterfallUnits.toTypedArray(), true)
        )
        // The same priority goes to the bidding flow and to the controller.
        controller.priority = priority
        // The reference is weak, so units do not keep the controller alive; a later
        // createController repoints them at the newer controller.
        for (info in remoteData.units) {
            if (info.serves(format)) info.unitReference = WeakReference(controller)
        }
        return controller
    }
}
