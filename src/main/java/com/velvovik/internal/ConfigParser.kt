/*
 * Copies a config entry with lowercased keys, for lookups that ignore case.
 */
package com.velvovik.internal

import org.json.JSONObject

object ConfigParser {
    /** A copy of the entry with its keys lowercased. */
    fun parse(json: JSONObject): JSONObject {
        val result = JSONObject()
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // Keys that differ only in case collapse, and the last one read wins. Values are put
            // as they are, so nested objects are shared with the source.
            result.put(key.lowercase(), json.get(key))
        }
        return result
    }
}
