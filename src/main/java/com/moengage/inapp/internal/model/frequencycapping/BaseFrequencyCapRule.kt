/*
 * Serializable abstract contract that each frequency cap rule fills with a max, a period and a
 * time unit.
 */
package com.moengage.inapp.internal.model.frequencycapping

import kotlinx.serialization.Serializable

@Serializable
internal abstract class BaseFrequencyCapRule {

    abstract val max: Int

    abstract val period: Int

    abstract val unit: TimeUnit
}
