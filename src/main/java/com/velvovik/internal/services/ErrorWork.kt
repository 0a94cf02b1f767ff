/*
 * Builds one error line when run. A RequestError goes to ErrorLogger together with its cause, and
 * any other error is logged at error level through AppServices.
 */
package com.velvovik.internal.services

import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdError
import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.content.RequestError
import com.velvovik.internal.mediation.MediationUnitInfo
import com.velvovik.mediation.debug
import com.velvovik.sdk.AdFormat

/** Reports an error of the library, with its code, format and unit, to the log. */
class ErrorWork(
    val code: Int,
    val context: Context?,
    val format: AdFormat,
    val info: MediationUnitInfo?,
    val error: AdError
) : Runnable {
    override fun run() {
        // When there is no unit, the net part is blank, so the text holds two spaces before the
        // colon.
        val text = "Error $code in ${format.label} ${info?.net ?: ""}: $error "
        if (error is RequestError) {
            ErrorLogger.log(error.cause, StringBuilder(text), AppServices, Log.ERROR)
        } else {
            AppServices.debug(text, Log.ERROR)
        }
    }
}
