package com.velvovik.internal.main

import com.velvovik.internal.mediation.core.CoreMediationLoader

/** Holds the core loader that a controller's requests go to. */
class CoreLoaderHolder(@JvmField var core: CoreMediationLoader)
