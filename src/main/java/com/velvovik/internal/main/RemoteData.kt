package com.velvovik.internal.main

import com.velvovik.internal.mediation.MediationInfo2

/** The remote data of the app: its network units, and the token of the server bid flow. */
class RemoteData(val units: List<MediationInfo2>, val bidToken: String?)
