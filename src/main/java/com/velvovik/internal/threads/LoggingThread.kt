/*
 * Thread that logs any throwable escaping its runnable, with the thread name, and then rethrows
 * it. An OutOfMemoryError is the exception: it ends the thread without being rethrown.
 */
package com.velvovik.internal.threads

import android.util.Log
import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.StackTraceText
import com.velvovik.internal.services.AppServices

/**
 * A stack size of 0 leaves the platform default in place.
 */
class LoggingThread(runnable: Runnable, val threadName: String, group: ThreadGroup?)
    : Thread(group, runnable, threadName, 0) {

    override fun run() {
        try {
            super.run()
        } catch (t: Throwable) {
            ErrorLogger.log(
                t, StackTraceText.format("Exception in $threadName thread", ' '),
                AppServices, Log.ERROR
            )
            if (t is OutOfMemoryError) {
                return
            }
            throw t
        }
    }
}
