package com.velvovik.internal.bidding.source

import com.velvovik.internal.bidding.SourceBidUnit
import com.velvovik.internal.content.AdRequest
import com.velvovik.internal.mediation.MediationSettings

// The bid unit of each source that bids by "sbid" or from the server, by source id.

/** Source 4. */
internal class SourceUnitA(request: AdRequest, config: MediationSettings) : SourceBidUnit(request, config)

/** Source 7. */
internal class SourceUnitB(request: AdRequest, config: MediationSettings) : SourceBidUnit(request, config)

/** Source 9. */
internal class SourceUnitC(request: AdRequest, config: MediationSettings) : SourceBidUnit(request, config)

/** Source 11 and 57. */
internal class SourceUnitD(request: AdRequest, config: MediationSettings) : SourceBidUnit(request, config)

/** Source 19. */
internal class SourceUnitE(request: AdRequest, config: MediationSettings) : SourceBidUnit(request, config)

/** Source 30. */
internal class SourceUnitF(request: AdRequest, config: MediationSettings) : SourceBidUnit(request, config)

/** Source 38. */
internal class SourceUnitG(request: AdRequest, config: MediationSettings) : SourceBidUnit(request, config)

/** Source 49. */
internal class SourceUnitH(request: AdRequest, config: MediationSettings) : SourceBidUnit(request, config)

/** Source 52. */
internal class SourceUnitI(request: AdRequest, config: MediationSettings) : SourceBidUnit(request, config)

/** Source 62. */
internal class SourceUnitJ(request: AdRequest, config: MediationSettings) : SourceBidUnit(request, config)

/** Source 70. */
internal class SourceUnitK(request: AdRequest, config: MediationSettings) : SourceBidUnit(request, config)

/** Source 73. */
internal class SourceUnitL(request: AdRequest, config: MediationSettings) : SourceBidUnit(request, config)
