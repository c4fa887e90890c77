/*
 * A frequency cap decoded from JSON: a maximum count, a minimum delay and flags for bypassing
 * global limits.
 */
package com.moengage.inapp.internal.model.frequencycapping

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The ignore_fc and ignore_fc_count keys default to false when absent; the other three keys must
 * be present.
 */
@Serializable
internal data class FrequencyCapping(
    @SerialName("ignore_global_delay") val ignoreGlobalDelay: Boolean,
    @SerialName("count") val maxCount: Long,
    @SerialName("delay") val minimumDelay: Long,
    @SerialName("ignore_fc") val ignoreGlobalFrequencyCapping: Boolean = false,
    @SerialName("ignore_fc_count") val ignoreFrequencyCappingCount: Boolean = false
)
