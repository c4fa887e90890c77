/*
 * Serializable user identity: the unique id under "uid" and the identity map under
 * "user_identities", both optional and null by default.
 */
package com.moengage.campaigns.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class Identifiers(
    @SerialName("uid")
    val uid: String? = null,
    @SerialName("user_identities")
    val userIdentities: Map<String, String>? = null
)
