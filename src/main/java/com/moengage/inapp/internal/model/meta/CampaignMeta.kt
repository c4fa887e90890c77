package com.moengage.inapp.internal.model.meta

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** The context a campaign's stats are logged with. */
@Serializable
internal data class CampaignContext(
    @SerialName("cid") val formattedCampaignId: String,
    val payload: JsonObject = JsonObject(emptyMap())
)

/** How often a campaign was shown, when last (epoch seconds), and whether it was clicked. */
@Serializable
internal data class CampaignState(val showCount: Long, val lastShowTime: Long, val isClicked: Boolean)

/** A campaign as the meta sync gives it: what triggers it, and the condition on the event. */
@Serializable
internal data class CampaignMeta(
    @SerialName("campaign_id") val campaignId: String,
    @SerialName("campaign_name") val campaignName: String = "",
    @SerialName("campaign_context") val campaignContext: CampaignContext? = null,
    @SerialName("trigger_event") val triggerEvent: String? = null,
    @SerialName("trigger_condition") val triggerCondition: JsonObject? = null,
    val priority: Int = 0
)

/** A stored campaign: its meta, its delivery state and its status (ACTIVE or IN_ACTIVE). */
@Serializable
internal data class InAppCampaign(
    val campaignMeta: CampaignMeta,
    val state: CampaignState = CampaignState(0, 0, false),
    val status: String = "ACTIVE"
)
