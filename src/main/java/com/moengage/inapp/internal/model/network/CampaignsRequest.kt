package com.moengage.inapp.internal.model.network

import com.moengage.core.internal.model.DeviceType
import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.core.internal.utils.JsonObjectBuilder
import com.moengage.inapp.internal.model.meta.InAppCampaign
import kotlinx.serialization.json.JsonObject

/**
 * The request model for sync request
 *
 * @param baseRequest common properties for network request
 * @param campaigns list of in-app campaigns
 * @param screenName Name of current screen
 * @param contexts set of context names
 * @param deviceType type of device
 * @param userIdentifiers identifiers of the user
 * @param queryParams query_params for the request
 */
internal class CampaignsRequest(
    baseRequest: BaseRequest,
    val campaigns: List<InAppCampaign> = listOf(),
    val screenName: String,
    val contexts: Set<String> = setOf(),
    val deviceType: DeviceType,
    val userIdentifiers: JsonObject,
    val queryParams: JsonObjectBuilder
) : BaseRequest(baseRequest)
