/*
 * Bid result for a core request that also acts as a delayed job on CASHandler. startLoading arms a
 * timeout, scheduleRefresh arms a retry after certain failures, and run ends the request with an
 * empty result once its timer has expired. While the job is posted, jobHandler holds the handler,
 * and cancelJob removes the pending run.
 */
package com.velvovik.internal.mediation.core

import android.os.Handler
import android.util.Log
import com.velvovik.internal.content.AdRequest
import com.velvovik.internal.mediation.BidResult
import com.velvovik.mediation.debug
import com.velvovik.sdk.base.CASHandler
import com.velvovik.sdk.base.CASJob

class CoreRequestJob(
    request: AdRequest
) : BidResult(request), CASJob {

    override val logTag: String
        get() {
            val unit = mediationInfo.unitReference?.get()
            return (unit?.logTag ?: "Unlinked") + " > " + request.placement
        }

    @Volatile
    override var jobHandler: Handler? = null

    override val isJobActive: Boolean
        get() = jobHandler != null

    override fun cancelJob() {
        jobHandler?.removeCallbacks(this)
        jobHandler = null
    }

    override fun run() {
        jobHandler = null
        // Ends the request only when its timer has run out; an early run does nothing.
        if (requestTimer.expireTime - System.currentTimeMillis() < 1) {
            handleResult(null)
        }
    }

    override fun getTimeoutMillis(): Int {
        // core_timeout is in seconds, and the default of 0 means no timeout is posted.
        return request.mediationInfo.source.config.getIntParameter("core_timeout", 0) * 1000
    }

    override fun getRetryPenaltySec(): Int {
        return request.mediationInfo.source.config.getIntParameter("core_penalty_sec", 10)
    }

    /** A load with a timeout over 0 is posted for that time, so that run() ends it if it still loads. */
    override fun startLoading(params: AdRequest?) {
        val timeout = timeoutMillis
        if (timeout > 0) CASHandler.post(timeout, this)
        super.startLoading(params)
    }

    fun scheduleRefresh() {
        cancelJob()
        // Retries only status 12 with error code 3, after the time left on the request timer.
        if (status == 12 && error?.code == 3) {
            val delay = requestTimer.expireTime - System.currentTimeMillis()
            debug("Schedule auto refresh after $delay ms", Log.VERBOSE)
            CASHandler.post(delay.toInt(), this)
        }
    }

    override fun release() {
        super.release()
        cancelJob()
    }
}
