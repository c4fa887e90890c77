/*
 * Serializes CampaignStats as a plain map from reason to a list of stat events. Every step is
 * delegated to a map serializer, so no wrapper object appears.
 */
package com.moengage.inapp.internal.serializers

import com.moengage.inapp.internal.model.stats.CampaignStats
import com.moengage.inapp.internal.model.stats.InAppStatEvent
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** A campaign's stats as a map of reason to events. */
internal class CampaignStatsSerializer : KSerializer<CampaignStats> {
    private val delegate = MapSerializer(String.serializer(), ListSerializer(InAppStatEvent.serializer()))
    override val descriptor = delegate.descriptor
    override fun serialize(encoder: Encoder, value: CampaignStats) = delegate.serialize(encoder, value.reasons)
    /**
     * Decoding wraps the map read by the delegate in a new CampaignStats.
     */
    override fun deserialize(decoder: Decoder) = CampaignStats(delegate.deserialize(decoder))
}
