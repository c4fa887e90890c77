/*
 * Lists the units a cap rule's period is counted in, each serialized as a lowercase name.
 */
package com.moengage.inapp.internal.model.frequencycapping

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal enum class TimeUnit {
    @SerialName("day") DAY,
    @SerialName("hour") HOUR,
    @SerialName("session") SESSION;
}
