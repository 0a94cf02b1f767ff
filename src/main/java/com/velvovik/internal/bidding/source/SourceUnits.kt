package com.velvovik.internal.bidding.source

import com.velvovik.internal.bidding.SourceBidUnit
import com.velvovik.internal.content.AdRequest2
import com.velvovik.internal.mediation.MediationSettings

// The bid unit of each source that bids by "sbid" or from the server, by source id.

/** Source 4. */
internal class SourceUnitA(request: AdRequest2, config: MediationSettings) : SourceBidUnit(request, config)

/** Source 7. */
internal class SourceUnitB(request: AdRequest2, config: MediationSettings) : SourceBidUnit(request, config)

/** Source 9. */
internal class SourceUnitC(request: AdRequest2, config: MediationSettings) : SourceBidUnit(request, config)

/** Source 11 and 57. */
internal class SourceUnitD(request: AdRequest2, config: MediationSettings) : SourceBidUnit(request, config)

/** Source 19. */
internal class SourceUnitE(request: AdRequest2, config: MediationSettings) : SourceBidUnit(request, config)

/** Source 30. */
internal class SourceUnitF(request: AdRequest2, config: MediationSettings) : SourceBidUnit(request, config)

/** Source 38. */
internal class SourceUnitG(request: AdRequest2, config: MediationSettings) : SourceBidUnit(request, config)

/** Source 49. */
internal class SourceUnitH(request: AdRequest2, config: MediationSettings) : SourceBidUnit(request, config)

/** Source 52. */
internal class SourceUnitI(request: AdRequest2, config: MediationSettings) : SourceBidUnit(request, config)

/** Source 62. */
internal class SourceUnitJ(request: AdRequest2, config: MediationSettings) : SourceBidUnit(request, config)

/** Source 70. */
internal class SourceUnitK(request: AdRequest2, config: MediationSettings) : SourceBidUnit(request, config)

/** Source 73. */
internal class SourceUnitL(request: AdRequest2, config: MediationSettings) : SourceBidUnit(request, config)
