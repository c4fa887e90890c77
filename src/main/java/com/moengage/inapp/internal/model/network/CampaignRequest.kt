package com.moengage.inapp.internal.model.network

import com.moengage.inapp.internal.model.meta.CampaignContext

/** A failed campaign request: the status, the server's message and whether parsing failed. */
internal data class CampaignError(val code: Int, val message: String, val hasParsingException: Boolean = false)

/** A request for one campaign's payload. */
internal data class CampaignRequest(val campaignId: String, val campaignContext: CampaignContext?)
