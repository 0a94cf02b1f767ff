/*
 * Carries a consent result, its text and its origin to a listener as a posted callback task. The
 * callback may be null.
 */
package com.velvovik.internal.consent

import com.velvovik.internal.threads.CallbackTask

/** Hears a consent result: its status, its text and where it came from. */
fun interface ConsentListener {
    fun handleConsent(result: Int, text: String?, source: Int)
}

/** Brings a consent result to the main thread, and to the callback that waits for it. */
class ConsentTask(
    val result: Int,
    val text: String?,
    val source: Int,
    val callback: ConsentListener?
) : CallbackTask()
