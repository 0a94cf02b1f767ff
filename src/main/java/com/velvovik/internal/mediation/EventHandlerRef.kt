/*
 * Forwards unit events to a handler held weakly; once the handler is collected, events are
 * dropped.
 */
package com.velvovik.internal.mediation

import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.api.MediationInternalEventHandler
import java.lang.ref.WeakReference

/** Holds the event handler weakly, so the units do not keep it alive. */
class EventHandlerRef(handler: MediationInternalEventHandler) {
    val handler = WeakReference(handler)

    fun onEvent(unit: DebugUnit, event: Int) {
        handler.get()?.onEvent(unit, event)
    }
}
