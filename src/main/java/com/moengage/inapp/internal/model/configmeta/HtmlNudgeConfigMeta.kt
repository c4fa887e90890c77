package com.moengage.inapp.internal.model.configmeta

import com.moengage.inapp.internal.model.HtmlNudgeCampaignPayload
import com.moengage.inapp.model.enums.InAppPosition

/**
 * Config Meta for HTML App nudge.
 *
 * @property position Campaign position.
 * @property campaignPayload Html Campaign payload.
 * @param priority Campaign priority
 */
internal class HtmlNudgeConfigMeta(
    instanceId: String,
    val position: InAppPosition,
    override val campaignPayload: HtmlNudgeCampaignPayload,
    priority: Int,
) : HtmlInAppConfigMeta(instanceId, campaignPayload, priority)
