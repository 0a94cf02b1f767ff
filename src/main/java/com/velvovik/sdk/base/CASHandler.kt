/*
 * Every caller shares these two handlers. post and work go to the background handler, and main
 * goes to the main looper. The background handler is created lazily under the object's lock, so
 * concurrent first callers share one thread.
 */
package com.velvovik.sdk.base

import android.os.Looper
import com.velvovik.internal.threads.JobHandler
import com.velvovik.internal.threads.LoggingThread
import java.util.concurrent.CountDownLatch

/**
 * The main thread's handler and one background handler, whose looper runs on a LoggingThread
 * that starts on first use (and again if it has ended).
 */
object CASHandler {

    @JvmStatic
    val mainHandler = JobHandler(Looper.getMainLooper())

    private var workHandler: JobHandler? = null

    @JvmStatic
    val handler: JobHandler
        get() = synchronized(this) {
            // A handler whose thread has ended is replaced. Checking and replacing under the lock
            // means two callers never start two threads.
            workHandler?.takeIf { it.looper.thread.isAlive } ?: startThread().also { workHandler = it }
        }

    private fun startThread(): JobHandler {
        // The latch makes the caller wait until the new thread has prepared its looper; without
        // it, looper could still be null when it is read below.
        val ready = CountDownLatch(1)
        var looper: Looper? = null
        val thread = LoggingThread({
            Looper.prepare()
            looper = Looper.myLooper()
            ready.countDown()
            Looper.loop()
        }, "CAS.BG", null)
        // As a daemon, the thread does not keep the process alive.
        thread.isDaemon = true
        thread.start()
        ready.await()
        // countDown follows the assignment, so await makes the written looper visible here and the
        // non-null assertion holds.
        return JobHandler(looper!!)
    }

    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /** Runs the action on the background thread: inline when already there. */
    @JvmStatic
    fun post(action: Runnable): CASJob? = handler.postJob(0, action)

    @JvmStatic
    fun post(delayMillis: Int, action: Runnable): CASJob? = handler.postJob(delayMillis, action)

    /** Queues the action on the background thread, never inline. */
    @JvmStatic
    fun work(action: Runnable) {
        handler.post(action)
    }

    @JvmStatic
    fun main(action: Runnable): CASJob? = mainHandler.postJob(0, action)
}
