package com.moengage.plugin.base.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Model class holding the instance metadata along with the associated payload data.
 */
@Serializable
internal data class PayloadData(
    @SerialName("accountMeta")
    val instanceMeta: InstanceMeta,
    @SerialName("data")
    val data: JsonElement?,
)
