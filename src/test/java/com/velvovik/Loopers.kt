/*
 * A test helper that flushes both loopers in turn, because a task on one can post work to the
 * other.
 */
package com.velvovik

import android.os.Looper
import com.velvovik.sdk.base.CASHandler
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the background and main loopers until both are idle, after moving the clock on. */
fun drain(advance: Duration = Duration.ZERO) {
    val main = shadowOf(Looper.getMainLooper())
    if (!advance.isZero) main.idleFor(advance)
    // It runs at most 50 rounds; if both loopers never go idle together, it returns without
    // failing.
    repeat(50) {
        val background = shadowOf(CASHandler.handler.looper)
        background.idle()
        main.idle()
        if (background.isIdle && main.isIdle) return
    }
}
