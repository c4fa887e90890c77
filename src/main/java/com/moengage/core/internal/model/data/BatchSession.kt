package com.moengage.core.internal.model.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The session a batch of data points was tracked in.
 */
@Serializable
data class BatchSession(
    @SerialName("sessionId") val sessionId: String,
    @SerialName("start_time") val startTime: String
)
