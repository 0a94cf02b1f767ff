/*
 * Wraps a runnable so it can be cancelled. It counts as active while its handler still has the
 * action queued, and cancelling removes the action and drops the handler.
 */
package com.velvovik.internal.threads

import android.os.Handler
import com.velvovik.sdk.base.CASJob

/**
 * Makes a plain runnable, posted with a delay, a job that can be cancelled.
 */
class HandlerJobWrapper(private val action: Runnable, handler: Handler) : CASJob {

    override var jobHandler: Handler? = handler

    override val isJobActive: Boolean
        get() = jobHandler?.hasCallbacks(action) == true

    override fun cancelJob() {
        jobHandler?.removeCallbacks(action)
        jobHandler = null
    }

    override fun run() {
        action.run()
    }
}
