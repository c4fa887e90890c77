package com.moengage.inapp.internal

import com.moengage.inapp.internal.model.meta.InAppCampaign
import com.moengage.inapp.internal.model.stats.CampaignStats
import com.moengage.inapp.internal.model.stats.InAppStatEvent
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.JsonObject

/**
 * The stored campaigns of an instance held in memory, its pending delivery stats, and the test
 * in-app session if one runs.
 */
internal class InAppCache {
    /**
     * Swapped as a whole by updateCampaigns. It is volatile so that other threads read the latest
     * list.
     */
    @Volatile
    var campaigns: List<InAppCampaign> = emptyList()
        private set

    /** Active campaigns that no event triggers: they are shown when a new session starts. */
    val sessionTriggeredCampaigns: List<InAppCampaign>
        get() = campaigns.filter { it.status == "ACTIVE" && it.campaignMeta.triggerEvent == null }

    /** Active campaigns that [eventName] triggers. */
    fun triggeredCampaigns(eventName: String): List<InAppCampaign> =
        campaigns.filter { it.status == "ACTIVE" && it.campaignMeta.triggerEvent == eventName }

    /** The campaign of a running test in-app session; started from outside the app. */
    @Volatile
    var testInAppCampaignId: String? = null

    /** Events tracked during the test in-app session, not yet synced. */
    val testInAppEvents: MutableList<JsonObject> = CopyOnWriteArrayList()

    /** Delivery stats not yet uploaded, by campaign and reason. */
    var stats: Map<String, CampaignStats> = emptyMap()
        private set

    @Synchronized
    fun addStat(campaignKey: String, reason: String, event: InAppStatEvent) {
        val reasons = stats[campaignKey]?.reasons.orEmpty()
        // Appends the event to this campaign's list for the reason, building a new map each time.
        // For example, two adds with reason R for key K give K -> {R: [e1, e2]}.
        stats = stats + (campaignKey to CampaignStats(reasons + (reason to reasons[reason].orEmpty() + event)))
    }

    /** Drops the stats that were uploaded, keeping any added since. */
    @Synchronized
    fun removeStats(uploaded: Map<String, CampaignStats>) {
        // Removes each uploaded event, matched by equality, from its campaign and reason. Events
        // added after the upload was read are not in uploaded, so they stay. Campaigns left with
        // no events are dropped.
        stats = stats.mapValues { (key, value) ->
            CampaignStats(value.reasons.mapValues { (reason, events) -> events - uploaded[key]?.reasons?.get(reason).orEmpty().toSet() })
        }.filterValues { stat -> stat.reasons.values.any { it.isNotEmpty() } }
    }

    fun updateCampaigns(campaigns: List<InAppCampaign>) {
        this.campaigns = campaigns
    }
}
