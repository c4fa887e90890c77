/*
 * Holds frequency-cap rules decoded from JSON under short keys: four trigger-scoped rules and two
 * tag rules.
 */
package com.moengage.inapp.internal.model.frequencycapping

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a key absent from the JSON leaves that rule unset instead of
 * failing decoding.
 */
@Serializable
internal data class FrequencyCapSettings(
    @SerialName("a_c") val allCampaigns: TriggerFrequencyCapRule? = null,
    @SerialName("s_s") val sessionStart: TriggerFrequencyCapRule? = null,
    @SerialName("s_l") val screenLoad: TriggerFrequencyCapRule? = null,
    @SerialName("c_e") val customEvent: TriggerFrequencyCapRule? = null,
    @SerialName("all_t") val allTags: TagsFrequencyCapRule? = null,
    @SerialName("any_t") val anyTags: TagsFrequencyCapRule? = null
)
