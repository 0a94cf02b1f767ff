package com.velvovik.internal.mediation.core

import org.json.JSONObject

internal class MultiCoreConfig(json: JSONObject) {

    // Also load the last unit while other units are in progress
    val backfill = json.optInt("backfill", 0) == 1
    val ownerLogic = json.optInt("owner_logic", 1) == 1

    val autoRefresh = json.optInt("auto_refresh", 1) == 1

    // Max number of units in load state at the same time
    val loadUnits = json.optInt("load_units", 3)

    // Percent used to raise or lower the floor after each result
    val floorFactor: Int = json.optInt("floor_factor", 50)

    // Continue loading from the index of the last winning unit
    val optimizeLoad = floorFactor == 0 && json.optInt("optimize_load", 1) == 1
}
