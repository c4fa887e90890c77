/*
 * Groups stat events into lists under string keys, serialized through CampaignStatsSerializer
 * instead of generated code.
 */
package com.moengage.inapp.internal.model.stats

import com.moengage.inapp.internal.serializers.CampaignStatsSerializer
import kotlinx.serialization.Serializable

@Serializable(with = CampaignStatsSerializer::class)
internal data class CampaignStats(val reasons: Map<String, List<InAppStatEvent>> = mutableMapOf())
