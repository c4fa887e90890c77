/*
 * Pairs one event's timestamp string with campaign ids, which default to empty when absent.
 */
package com.moengage.inapp.internal.model.stats

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class InAppStatEvent(
    @SerialName("t")
    val timeStamp: String,
    @SerialName("cids")
    val campaignIds: List<String> = listOf()
)
