package com.velvovik.internal.main

import com.velvovik.internal.mediation.MediationUnitInfo

/** The remote data of the app: its network units, and the token of the server bid flow. */
class RemoteData(val units: List<MediationUnitInfo>, val bidToken: String?)
