/*
 * Logs all units under one shared Android tag and puts each unit's own logTag in front of its
 * message; the unit argument does not affect whether a level is enabled.
 */
package com.velvovik.mediation

import android.util.Log

/**
 * A part that logs under its own tag. A level is written when Android's log level for the
 * "CAS.AI" tag allows it.
 */
interface DebugUnit {
    val logTag: String
}

fun isDebugLogEnabled(unit: DebugUnit, level: Int): Boolean = Log.isLoggable("CAS.AI", level)

fun debug(unit: DebugUnit, message: String, level: Int) {
    if (isDebugLogEnabled(unit, level)) {
        Log.println(level, "CAS.AI", unit.logTag + " > " + message)
    }
}

@JvmName("debugUnit")
fun DebugUnit.debug(message: String, level: Int) = debug(this, message, level)

@JvmName("isUnitDebugLogEnabled")
fun DebugUnit.isDebugLogEnabled(level: Int): Boolean = isDebugLogEnabled(this, level)
