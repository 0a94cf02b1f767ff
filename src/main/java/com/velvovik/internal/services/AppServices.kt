/*
 * Holds back work while a consent result is on its way. handleCallback opens a waiting window and
 * stores the callback, and while it is open, deferTask queues tasks instead of letting callers run
 * them. handleConsent closes the window, hands the result to the stored callback once and posts
 * every queued task with CASHandler.
 */
package com.velvovik.internal.services

import android.util.Log
import com.velvovik.internal.consent.ConsentListener
import com.velvovik.mediation.DebugUnit
import com.velvovik.sdk.base.CASHandler
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * The library's services. While a consent result is on its way to the main thread, the library's
 * own requests and retries are held; the result applied, they run.
 */
object AppServices : DebugUnit, ConsentListener {

    override val logTag: String
        get() = "CAS"

    /**
     * Locale.US keeps a dot as the decimal separator; for example, 0.123456 prints as 0.1235.
     */
    @JvmField
    val priceFormat = DecimalFormat("0.0###", DecimalFormatSymbols(Locale.US))

    private val heldTasks = ArrayList<Runnable>()
    private var consentCallback: ConsentListener? = null
    private var waitingConsent = false

    @JvmStatic
    fun isDebugEnabled(): Boolean = Log.isLoggable("CAS.AI", Log.DEBUG)

    /** A consent result is coming: its callback waits for it, and held work waits too. */
    fun handleCallback(callback: ConsentListener?) {
        synchronized(heldTasks) {
            consentCallback = callback
            waitingConsent = true
        }
    }

    override fun handleConsent(result: Int, text: String?, source: Int) {
        val callback: ConsentListener?
        val tasks: List<Runnable>
        synchronized(heldTasks) {
            // The state is swapped out under the lock and used after it is released, so the
            // callback runs without the lock held, and from then on deferTask returns false.
            waitingConsent = false
            callback = consentCallback
            consentCallback = null
            tasks = ArrayList(heldTasks)
            heldTasks.clear()
        }
        callback?.handleConsent(result, text, source)
        for (task in tasks) CASHandler.post(task)
    }

    /** Holds the task until the consent result is applied; false when nothing waits for one. */
    @JvmStatic
    fun deferTask(task: Runnable): Boolean {
        synchronized(heldTasks) {
            if (!waitingConsent) return false
            heldTasks.add(task)
            return true
        }
    }
}
