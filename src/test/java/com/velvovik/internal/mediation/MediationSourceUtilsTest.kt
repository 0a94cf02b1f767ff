/*
 * Checks MediationSourceUtils against the shared static MediationSource list. It covers how a JSON
 * config array reaches each source's extras, how sources are found, created and padded, how
 * adapters are disabled and shown in the hex enabled mask, and how mute changes reach adapters on
 * the CAS handler thread. setUp records the list size, and tearDown trims added sources, clears
 * the three adapters, the config and the placeholder extras, and unmutes.
 */
package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.drain
import com.velvovik.internal.content.AdRequest
import com.velvovik.internal.mediation.MediationSource.Companion.ADMOB
import com.velvovik.internal.mediation.MediationSource.Companion.IS
import com.velvovik.internal.mediation.MediationSource.Companion.MAX
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MediationSourceUtilsTest {
    /** An adapter that can't be created by class name, and fails on mute. */
    class Bad(x: Int) : MediationAdapterBase() {
        /**
         * Records the thread that delivers the mute change, so the test can compare it with the
         * CAS handler's looper thread.
         */
        var thread: Thread? = null
        override fun onMuteAdSoundsChanged(mute: Boolean) {
            thread = Thread.currentThread()
            error("boom")
        }
    }

    private val u = MediationSourceUtils
    private val src = MediationSource.sources
    private var size = 0

    private fun cfg(s: String) = u.applyConfig(JSONArray(s))
    private fun ex(s: MediationSource?) = s!!.config.extras?.toString()
    private fun logged(s: String) = ShadowLog.getLogs().any { s in it.msg }

    @Before
    fun setUp() {
        ShadowLog.setLoggable("CAS.AI", Log.DEBUG)
        size = src.size
    }

    @After
    fun tearDown() {
        // Removing from the end returns the list to its size in setUp, dropping only sources that
        // a test appended.
        while (src.size > size) src.removeAt(src.size - 1)
        ADMOB.adapter = null
        IS.adapter = null
        MAX.adapter = null
        u.applyConfig(null)
        MediationSource.placeholder.config.extras = null
        u.updateMuteSounds(false)
    }

    @Test
    fun configEntriesReachTheirSources() {
        // Capitalised keys such as Unit and Floor come out lower-case; an entry with id but no
        // code is still found by its net name, at index 38.
        cfg("[{code:2,net:AdMob,Unit:a},{id:19,net:Bigo,Floor:2}]")
        assertEquals("""{"code":2,"net":"AdMob","unit":"a"}""", ex(ADMOB))
        val bigo = u.findSourceByName("Bigo")!!
        assertEquals(38, bigo.index)
        assertEquals("""{"id":19,"net":"Bigo","floor":2}""", ex(bigo))
    }

    @Test
    fun fixedCodesAliasEmptySlotAndPadding() {
        val n = size
        // With n sources: codes 14, 53 and 68 named Yx create nothing, 29 fills the placeholder,
        // 67 reaches MAX and LevelPlay under code 5 reaches IS. Slots 5 and 6 stay null and an
        // invalid entry is logged. Code n+2 grows the list to n+3 with n+1 null, and code n copies
        // DSPExchange with id 30 while template stays untouched.
        cfg("[{code:14,net:Yx},{code:53,net:Yx},{code:68,net:Yx},{code:29,a:1},{code:67,b:1}," +
            "{code:5,net:LevelPlay,c:1},{code:6},{code:${n + 2},net:NewNet,d:1},{code:$n,net:DSPExchange,e:1}]")
        assertNull(u.findSourceByName("Yx"))
        assertEquals("""{"code":29,"a":1}""", ex(MediationSource.placeholder))
        assertEquals("""{"code":67,"b":1}""", ex(MAX))
        assertEquals("""{"code":5,"net":"LevelPlay","c":1}""", ex(IS))
        assertNull(src[5])
        assertNull(src[6])
        assertTrue(logged("Invalid ad source configuration"))
        assertEquals(n + 3, src.size)
        assertNull(src[n + 1])
        val added = u.findSourceByName("NewNet")!!
        assertSame(src[n + 2], added)
        assertEquals(n + 2, added.index)
        assertEquals("""{"code":${n + 2},"net":"NewNet","d":1}""", ex(added))
        val copy = src[n]!!
        assertEquals("DSPExchange" to 30, copy.name to copy.id)
        assertEquals("""{"code":$n,"net":"DSPExchange","e":1}""", ex(copy))
        assertNull(MediationSource.template.config.extras)
        // Entries without a code are appended after the current end, in order.
        cfg("[{net:P,f:1},{net:Q,g:1}]")
        assertEquals(listOf("P", "Q"), src.drop(n + 3).map { it!!.name })
        assertEquals("""{"net":"P","f":1}""", ex(u.findSourceByName("P")))
        assertNull(src[1])
    }

    @Test
    fun badEntrySkippedAndNewConfigClearsOld() {
        // The entry at index size fails when it is configured and is only logged; the code 18
        // entry after it still applies.
        u.createSource(size, size, "Broken", null, null).className = Bad::class.java.name
        cfg("[{code:2,a:1}]")
        // A second applyConfig replaces the first, so AdMob's extras from the earlier call are
        // gone.
        cfg("[{code:$size,x:1},{code:18,b:2}]")
        assertNull(ex(ADMOB))
        assertEquals("""{"code":18,"b":2}""", ex(IS))
        assertTrue(logged("Configure ad source"))
    }

    @Test
    fun disableAdaptersClearsMaskBitAndConfig() {
        // One hex byte covers each eight sources, rounded up; the first three bytes are written
        // out and the rest must be zero, so with 40 sources (47 / 8 = 5 bytes) pad is two 00
        // pairs.
        val pad = "00".repeat((src.size + 7) / 8 - 3)
        assertEquals("040004$pad", u.buildEnabledMask())
        // GoogleAds disables ADMOB, which turns the first byte from 04 to 00; the name Nope
        // changes nothing in the mask.
        u.disableAdapters(listOf("GoogleAds", "Nope"), "remote")
        assertSame(AdapterState.disabled, ADMOB.adapter)
        assertTrue(logged("AdMob Adapter disabled by remote"))
        assertEquals("000004$pad", u.buildEnabledMask())
        // After it is disabled, a code 2 entry no longer reaches AdMob's extras.
        cfg("[{code:2,a:1}]")
        assertNull(ex(ADMOB))
    }

    @Test
    fun muteReachesNextGoogleRequest() {
        // The AdMob adapter is created first so the posted mute update has something to reach; the
        // request then starts muted even though setVideoMuted(false) was called.
        ADMOB.getAdapter(true)
        u.postMuteUpdate(true)
        drain()
        val info = MediationUnitInfo(AdFormat.NATIVE, JSONObject("{code:2,unit:u}"))
        val req = AdRequest(RuntimeEnvironment.getApplication(), info)
        req.setVideoMuted(false)
        req.startRequest()
        assertTrue(req.isStartVideoMuted)
        drain()
    }

    @Test
    fun failingAdapterLoggedOnHandlerThreadOthersMuted() {
        // Bad throws from its mute hook; the throw must be logged on the CAS handler thread, and
        // the AdMob and IS adapters must still end up muted.
        val bad = Bad(0).apply { initialize() }
        MAX.adapter = bad
        val g = ADMOB.getAdapter(true)
        val l = IS.getAdapter(true)
        u.postMuteUpdate(true)
        drain()
        assertSame(CASHandler.handler.looper.thread, bad.thread)
        assertTrue(g.isMuted && l.isMuted)
        assertTrue(logged("Update mute sounds failed"))
    }
}
