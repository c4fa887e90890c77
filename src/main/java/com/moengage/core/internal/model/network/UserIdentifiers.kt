package com.moengage.core.internal.model.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * This is a wrapper class to hold user identifiers.
 */
@Serializable
internal data class UserIdentifiers(
    @SerialName("uid") val uniqueId: String? = null,
    @SerialName("user_identities") val userIdentity: Map<String, String>? = null,
    @SerialName("previous_identities") val previousUserIdentity: Map<String, String>? = null
)
