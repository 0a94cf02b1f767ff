/*
 * Logs a text with the stack trace of an error appended to it.
 */
package com.velvovik.internal

import android.util.Log
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.debug

object ErrorLogger {
    /** Logs the text followed by the error's stack trace. */
    fun log(error: Throwable, text: StringBuilder, unit: DebugUnit, level: Int) {
        // The caller's builder itself gets the trace appended.
        debug(unit, text.append(Log.getStackTraceString(error)).toString(), level)
    }
}
