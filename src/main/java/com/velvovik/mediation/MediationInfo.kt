/*
 * Exposes only the network name of one unit.
 */
package com.velvovik.mediation

/** The settings of one network unit. */
interface MediationInfo {
    val net: String
}
