/*
 * Authentication credentials; the only subtype pairs a JWT token with its user identifier.
 */
package com.moengage.core.model.authentication

sealed class AuthenticationData {
    data class Jwt(val token: String, val userIdentifier: String): AuthenticationData()
}
