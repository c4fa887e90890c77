package com.moengage.plugin.base.internal.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Model class to store identity information of the user.
 */
@Serializable
internal data class UserIdentityData(
    val identity: Map<String, JsonElement>,
)
