/*
 * Tests the thread helpers: CASHandler posting, tracking and cancelling delayed and repeating
 * jobs, the delay at which a post returns a tracked job, and inline running on the poster's own
 * looper. It also covers how JobHandler and LoggingThread log throws and pass them on, and how
 * ConsentTask answers on the main thread and releases work held by AppServices.deferTask. reset()
 * clears consent after each test so held work does not carry over.
 */
package com.velvovik.internal.threads

import android.os.Handler
import android.os.Looper
import com.velvovik.drain
import com.velvovik.internal.consent.ConsentTask
import com.velvovik.internal.services.AppServices
import com.velvovik.sdk.base.CASHandler
import com.velvovik.sdk.base.CASRepetitiveJob
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.time.Duration.ofMillis

/**
 * Counts its runs and cancels itself on run number stopAt; cancelJob removes pending posts and
 * clears jobHandler, which also makes isJobActive false.
 */
private class Rep(val stopAt: Int) : CASRepetitiveJob {
    var n = 0
    override var jobHandler: Handler? = null
    override val isJobActive get() = jobHandler != null
    override fun cancelJob() { jobHandler?.removeCallbacks(this); jobHandler = null }
    override fun run() { if (++n == stopAt) cancelJob() }
}

@RunWith(RobolectricTestRunner::class)
class ThreadsTest {
    @After fun reset() = AppServices.handleConsent(0, null, 0)

    private fun logged(s: String) =
        assertTrue(s, ShadowLog.getLogs().any { it.tag == "CAS.AI" && it.type == 6 && it.msg.contains(s) })

    /**
     * Advances 500 ms in 100 ms steps, which gives the 100 ms repeating job room for its three
     * runs.
     */
    private fun ticks() = repeat(5) { drain(ofMillis(100)) }

    @Test fun delayedJobCancelsAndRepetitiveJobRepeats() {
        var ran = false
        val job = CASHandler.post(100, Runnable { ran = true })!!
        assertTrue(job.isJobActive)
        job.cancelJob()
        val rep = Rep(3)
        // post hands back the repetitive job itself and binds it to the CAS handler.
        assertSame(rep, CASHandler.post(100, rep))
        assertSame(CASHandler.handler, rep.jobHandler)
        ticks()
        assertFalse(ran || job.isJobActive)
        assertEquals(3, rep.n)
    }

    @Test fun shortDelaysUntrackedZeroInlineOnOwnLooper() {
        val h = CASHandler.mainHandler
        var n = 0
        // Called on the main thread, main runs the block at once and returns no job.
        assertNull(CASHandler.main { n++ })
        assertEquals(1, n)
        // Delays under 50 ms, and negative ones, return no job, while 50 ms returns one; both
        // queued blocks run within 50 ms, raising n from 1 to 3.
        assertNull(h.postJob(49) { n++ })
        assertNull(h.postJob(-1, Rep(1)))
        assertNotNull(h.postJob(50) { n++ })
        assertEquals(1, n)
        drain(ofMillis(50))
        assertEquals(3, n)
        val s = StringBuffer()
        // The expected CAS.BG-w shows that, on the CAS.BG thread, post ran its block inline on
        // that thread, while the nested work was queued and ran after the dash.
        CASHandler.work {
            CASHandler.work { s.append("w") }
            CASHandler.post { s.append(Thread.currentThread().name) }
            s.append("-")
        }
        drain()
        assertEquals("CAS.BG-w", s.toString())
        val old = CASHandler.handler.looper
        // After its looper quits, CASHandler.handler supplies a looper whose thread is still
        // alive.
        old.quitSafely()
        old.thread.join()
        assertTrue(CASHandler.handler.looper.thread.isAlive)
    }

    @Test fun throwsLoggedWithThreadRethrownExceptOom() {
        // On the main thread, runJob logs a throw with the thread kind and rethrows it; on another
        // thread, an OutOfMemoryError is logged but not rethrown.
        val h = JobHandler(Looper.getMainLooper())
        assertThrows(IllegalStateException::class.java) {
            h.runJob(0) { throw IllegalStateException("x") }
        }
        logged("Exception in UI thread java.lang.IllegalStateException: x")
        // Starts as a non-null Error, so the null check proves that the thread ran and finished
        // without a throw.
        var bg: Throwable? = Error()
        Thread { bg = runCatching { h.runJob(0) { throw OutOfMemoryError() } }.exceptionOrNull() }
            .apply { start(); join() }
        assertNull(bg)
        logged("Exception in BG thread java.lang.OutOfMemoryError")
        // Runs a LoggingThread that throws e and returns what its uncaught handler received: the
        // IllegalStateException is passed through and OutOfMemoryError is not, and both are logged
        // with the thread name.
        fun lt(e: Throwable, name: String): Throwable? {
            var c: Throwable? = null
            LoggingThread({ throw e }, name, null)
                .apply { setUncaughtExceptionHandler { _, t -> c = t }; start(); join() }
            return c
        }
        val e = IllegalStateException()
        assertSame(e, lt(e, "T1"))
        assertNull(lt(OutOfMemoryError(), "T2"))
        logged("Exception in T1 thread")
        logged("Exception in T2 thread")
    }

    @Test fun consentResultReachesCallbackOnMainAndReleasesHeldWork() {
        var got: List<Any?>? = null
        var onMain = false
        var held = false
        // Run on a plain thread, the task posts its result to main, so nothing is seen until
        // drain; then the callback gets 3, gdpr and 2 on the main thread.
        val task = ConsentTask(3, "gdpr", 2) { r, t, s ->
            got = listOf(r, t, s); onMain = CASHandler.isMainThread()
        }
        Thread(task).apply { start(); join() }
        // While the result is pending, deferTask holds the block and returns true; the drain runs
        // it, and afterwards deferTask returns false.
        assertTrue(AppServices.deferTask { held = true })
        assertNull(got)
        drain()
        assertEquals(listOf(3, "gdpr", 2), got)
        assertTrue(onMain && held)
        assertFalse(AppServices.deferTask {})
    }
}
