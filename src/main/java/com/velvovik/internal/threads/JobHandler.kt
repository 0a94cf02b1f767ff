/*
 * Handler that runs posted Runnables through runJob, which logs failures and reposts repeating
 * jobs. postJob sends delays of 50 ms or more as messages that carry the delay in arg1.
 * dispatchMessage passes that delay back to runJob, so an active CASRepetitiveJob repeats at that
 * interval.
 */
package com.velvovik.internal.threads

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.Log
import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.StackTraceText
import com.velvovik.internal.services.AppServices
import com.velvovik.mediation.debug
import com.velvovik.sdk.base.CASHandler
import com.velvovik.sdk.base.CASJob
import com.velvovik.sdk.base.CASRepetitiveJob

class JobHandler(looper: Looper) : Handler(looper) {

    override fun dispatchMessage(msg: Message) {
        val action = msg.callback ?: return
        runJob(msg.arg1, action)
    }

    fun postJob(delayMillis: Int, action: Runnable): CASJob? {
        // Short delays are not tracked and return null. Under 1 ms on this looper the action runs
        // at once; otherwise it is posted with no delay.
        if (delayMillis < 50) {
            if (delayMillis < 1 && looper == Looper.myLooper()) {
                runJob(0, action)
            } else {
                post(action)
            }
            return null
        }
        val result = if (action is CASJob) {
            action.jobHandler = this
            action
        } else {
            HandlerJobWrapper(action, this)
        }
        try {
            val msg = Message.obtain(this, action)
            msg.arg1 = delayMillis
            if (sendMessageAtTime(msg, SystemClock.uptimeMillis() + delayMillis)) {
                return result
            } else {
                AppServices.debug("Send job failed. See warnings for information", Log.ERROR)
            }
        } catch (t: IllegalStateException) {
            AppServices.debug("Send job failed ${Log.getStackTraceString(t)}", Log.ERROR)
        }
        return null
    }

    fun runJob(delayMillis: Int, action: Runnable) {
        try {
            action.run()
            // A repetitive job posted with 1000 ms repeats every 1000 ms until isJobActive is
            // false. Inline runs pass 0 and never repeat.
            if (delayMillis > 40 && action is CASRepetitiveJob && action.isJobActive) {
                postJob(delayMillis, action)
            }
        } catch (t: Throwable) {
            ErrorLogger.log(
                t,
                StackTraceText.format("Exception in ${if (CASHandler.isMainThread()) "UI" else "BG"} thread", ' '),
                AppServices,
                Log.ERROR
            )
            // An OutOfMemoryError is only logged; any other throwable is rethrown after logging.
            if (t is OutOfMemoryError) {
                return
            }
            throw t
        }
    }
}
