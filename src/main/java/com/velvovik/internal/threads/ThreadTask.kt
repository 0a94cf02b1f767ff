/*
 * A runnable base that keeps the job it is queued under, so that job can be cancelled.
 */
package com.velvovik.internal.threads

import com.velvovik.sdk.base.CASJob

/**
 * A task that its owner posts; handle is the job that holds it while it waits.
 */
abstract class ThreadTask : Runnable {
    @JvmField
    var handle: CASJob? = null
}
