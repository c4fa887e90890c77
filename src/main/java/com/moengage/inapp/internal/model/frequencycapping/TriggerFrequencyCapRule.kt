/*
 * Holds a serializable trigger frequency cap rule whose max, unit and period override the members
 * declared by BaseFrequencyCapRule.
 */
package com.moengage.inapp.internal.model.frequencycapping

import kotlinx.serialization.Serializable

@Serializable
internal data class TriggerFrequencyCapRule(
    override val max: Int,
    override val unit: TimeUnit,
    override val period: Int
) : BaseFrequencyCapRule()
