/*
 * Serializable click record that pairs campaign info, written under the key moeq, with the click
 * time.
 */
package com.moengage.campaigns.core.internal.model.ulink

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class UniversalLinkClickTrackData(

    @SerialName("moeq")
    val campaignInfo: String,

    @SerialName("timestamp")
    val clickTimestamp: Long
)
