/*
 * A serializable cap rule that adds a tag list to the inherited max, unit and period fields.
 */
package com.moengage.inapp.internal.model.frequencycapping

import kotlinx.serialization.Serializable

@Serializable
internal data class TagsFrequencyCapRule(
    override val max: Int,
    override val unit: TimeUnit,
    override val period: Int,
    val tags: List<String>
) : BaseFrequencyCapRule()
