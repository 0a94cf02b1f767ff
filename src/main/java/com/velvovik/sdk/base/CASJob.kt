/*
 * Runnables that CASHandler's post helpers return (possibly null), so callers can keep them and
 * cancel them later.
 */
package com.velvovik.sdk.base

import android.os.Handler

/**
 * A job posted with a delay: it knows the handler that holds it, so it can cancel itself.
 */
interface CASJob : Runnable {
    var jobHandler: Handler?

    val isJobActive: Boolean

    fun cancelJob()
}

/**
 * A job that its handler posts again, with the same delay, while it stays active.
 */
interface CASRepetitiveJob : CASJob
