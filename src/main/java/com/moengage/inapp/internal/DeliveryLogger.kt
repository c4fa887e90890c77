/*
 * Collects per-campaign delivery failures in the instance's in-app cache, each stamped with the
 * current UTC time. Every public method resolves a key for the campaign and passes it to addStat,
 * so the overloads differ only in where the key comes from. The high-priority variant also
 * attaches the ids of the campaigns that took precedence.
 */
package com.moengage.inapp.internal

import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.currentMillis
import com.moengage.core.internal.utils.isoString
import com.moengage.inapp.internal.model.CampaignPayload
import com.moengage.inapp.internal.model.meta.CampaignContext
import com.moengage.inapp.internal.model.meta.InAppCampaign
import com.moengage.inapp.internal.model.stats.InAppStatEvent

/**
 * Records why campaigns were not delivered or shown, by campaign (its formatted id, else its id)
 * and reason, until the stats are uploaded.
 */
internal class DeliveryLogger(private val sdkInstance: SdkInstance) {
    private val tag = "InApp_10.2.1_DeliveryLogger"

    fun updateStatForCampaign(campaignContext: CampaignContext, reason: String) =
        addStat(campaignContext.formattedCampaignId, reason)

    fun updateStatForCampaign(campaign: InAppCampaign, reason: String) = addStat(
        campaign.campaignMeta.campaignContext?.formattedCampaignId ?: campaign.campaignMeta.campaignId, reason
    )

    fun updateStatForCampaign(payload: CampaignPayload, reason: String) =
        addStat(payload.campaignContext?.formattedCampaignId ?: payload.campaignId, reason)

    /**
     * Each campaign is recorded separately with the same reason, and an empty list records
     * nothing.
     */
    fun bulkLogging(campaigns: List<InAppCampaign>, failureReason: String) =
        campaigns.forEach { updateStatForCampaign(it, failureReason) }

    /** Logs [campaign] as dropped for the higher-priority campaigns given. */
    fun logHighPriorityCampaignsAvailableError(
        campaign: InAppCampaign,
        reason: String,
        attributes: Map<String, Any>?,
        platformCampaignIds: List<String>,
        formattedPlatformCampaignIds: List<String>
    ) {
        sdkInstance.logger.log { "$tag logHighPriorityCampaignsAvailableError() : $reason, $platformCampaignIds, $attributes" }
        // Only the formatted ids are stored with the stat; the platform ids and attributes go to
        // the log only.
        addStat(
            campaign.campaignMeta.campaignContext?.formattedCampaignId ?: campaign.campaignMeta.campaignId,
            reason, formattedPlatformCampaignIds
        )
    }

    /** Session-triggered campaigns can't be shown while the app is in the background. */
    fun logSessionChangedInBackgroundFailure(campaigns: List<InAppCampaign>) =
        bulkLogging(campaigns, "PRT_SESSION_CHANGED_IN_BACKGROUND")

    /**
     * campaignIds defaults to empty, so every caller except the high-priority one stores a stat
     * with no related ids. The timestamp is taken when this call runs; for example, 0 ms becomes
     * 1970-01-01T00:00:00.000Z.
     */
    private fun addStat(campaignKey: String, reason: String, campaignIds: List<String> = listOf()) {
        sdkInstance.logger.log { "$tag addStat() : $campaignKey, $reason" }
        InAppInstanceProvider.getCacheForInstance(sdkInstance)
            .addStat(campaignKey, reason, InAppStatEvent(isoString(currentMillis()), campaignIds))
    }
}
