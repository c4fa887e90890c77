package com.moengage.inapp.internal.model.frequencycapping

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Contains details about the frequency capping data for a given campaign.
 * @param allCampaigns the count of all campaigns considered for show frequency capping
 * @param sessionStart the count of session start events considered for show frequency capping
 * @param screenLoad the count of screen load events considered for show frequency capping
 * @param customEvent the count of custom events considered for show frequency capping
 * @param allTags the count of all tags considered for show frequency capping
 * @param anyTags the count of any tags considered for show frequency capping
 */
@Serializable
internal data class FrequencyData(
    @SerialName("a_c") val allCampaigns: Int = 0,
    @SerialName("s_s") val sessionStart: Int = 0,
    @SerialName("s_l") val screenLoad: Int = 0,
    @SerialName("c_e") val customEvent: Int = 0,
    @SerialName("all_t") val allTags: Int = 0,
    @SerialName("any_t") val anyTags: Int = 0
)
