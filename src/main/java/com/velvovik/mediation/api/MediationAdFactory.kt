/*
 * Static helpers that adapters call from Kotlin or Java. It shares one ContextService, finds a
 * source code from a name under the sources' lock, checks whether verbose logging is on, and
 * builds an ad's extras map from its source code.
 */
package com.velvovik.mediation.api

import android.util.Log
import com.velvovik.internal.mediation.MediationSource
import com.velvovik.internal.mediation.MediationSourceUtils
import com.velvovik.mediation.ContextService

object MediationAdFactory {

    @JvmStatic
    val contextService = ContextService()

    /** The code of the source whose name or alias is the given name, in any case; 0 for none. */
    @JvmStatic
    fun getSourceCode(name: String): Int {
        // Holding MediationSource.lock keeps the list from changing during the scan. Null entries
        // are skipped, and the first source whose name or alias matches wins.
        synchronized(MediationSource.lock) {
            for (source in MediationSource.sources) {
                if (source != null && (source.name.equals(name, true) || source.alias.equals(name, true))) {
                    return source.id
                }
            }
        }
        return 0
    }

    @JvmStatic
    fun isDevLogsEnabled(): Boolean = Log.isLoggable("CAS.AI", Log.VERBOSE)

    /** The extras of an ad: its network's name, its label and the mediation that filled it. */
    @JvmStatic
    fun buildExtras(source: Int, label: String?, mediation: String): Map<String, String> {
        val extras = HashMap<String, String>()
        extras["network"] = MediationSourceUtils.getSource(source).name
        if (label != null) extras["label"] = label
        // An empty mediation name is left out rather than stored as an empty value.
        if (mediation.isNotEmpty()) extras["mediation"] = mediation
        return extras
    }
}
