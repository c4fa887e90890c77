package com.moengage.core.internal.model.network.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Payload for a configuration request.
 */
@Serializable
internal data class ConfigPayload(
    @SerialName("query_params") val queryParams: JsonObject,
    val meta: ConfigMeta? = null
)
