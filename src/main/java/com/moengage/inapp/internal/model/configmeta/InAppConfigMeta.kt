package com.moengage.inapp.internal.model.configmeta

import com.moengage.inapp.internal.model.CampaignPayload

/** An in-app being shown: its instance, campaign and priority. */
internal open class InAppConfigMeta(val instanceId: String, open val campaignPayload: CampaignPayload, val priority: Int)

/**
 * The config of an HTML in-app. It adds no fields to InAppConfigMeta.
 */
internal open class HtmlInAppConfigMeta(instanceId: String, override val campaignPayload: CampaignPayload, priority: Int) :
    InAppConfigMeta(instanceId, campaignPayload, priority)
