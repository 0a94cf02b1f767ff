/*
 * Delivers a ConsentTask result on the main handler's looper. When run on another thread, it
 * passes the callback to AppServices.handleCallback and reposts itself. When run on that looper,
 * it passes result, text and source to AppServices.handleConsent.
 */
package com.velvovik.internal.threads

import android.os.Looper
import com.velvovik.internal.consent.ConsentTask
import com.velvovik.internal.services.AppServices
import com.velvovik.sdk.base.CASHandler

abstract class CallbackTask : Runnable {

    val callbackHandler: JobHandler = CASHandler.mainHandler

    override fun run() {
        if (callbackHandler.looper == Looper.myLooper()) {
            (this as ConsentTask).run {
                AppServices.handleConsent(result, text, source)
            }
        } else {
            (this as ConsentTask).let {
                AppServices.handleCallback(it.callback)
            }
            callbackHandler.post(this)
        }
    }
}
