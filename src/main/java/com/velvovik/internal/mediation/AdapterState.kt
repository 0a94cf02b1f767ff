package com.velvovik.internal.mediation

import com.velvovik.mediation.core.MediationAdapterBase

/** States that a source holds in place of its adapter. */
object AdapterState {
    /** A disabled adapter: it belongs to no source and loads nothing. */
    @JvmField
    val disabled = MediationAdapterBase()
}
