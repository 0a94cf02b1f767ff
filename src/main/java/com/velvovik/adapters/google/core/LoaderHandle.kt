/*
 * Lets the listener of a Google request keep the bridge loader registered for it, to read back
 * later.
 */
package com.velvovik.adapters.google.core

/** Holds the bridge loader of a Google request until its response is applied. */
internal interface LoaderHandle {
    fun getLoader(): MediationLoader?

    fun setLoader(loader: MediationLoader?)
}
