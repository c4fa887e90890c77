/*
 * Serializable sealed family of auth payloads whose single variant pairs a JWT token with an
 * identifier.
 */
package com.moengage.core.internal.rest

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("authData")
sealed class NetworkAuthenticationData {
    @Serializable
    data class Jwt(val token: String, val identifier: String) : NetworkAuthenticationData()
}
