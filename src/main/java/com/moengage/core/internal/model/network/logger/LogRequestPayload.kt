/*
 * The top-level serializable payload, holding a batch of log entries together with query
 * parameters kept as a raw JSON object.
 */
package com.moengage.core.internal.model.network.logger

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
internal data class LogRequestPayload(
    val logs: List<LogRequestField>,

    @SerialName("query_params")
    val queryParams: JsonObject
)
