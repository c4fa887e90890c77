/*
 * Error details for an authentication failure; the Jwt case holds the error code, token and user
 * identifier, and its message defaults to null.
 */
package com.moengage.core.model.authentication

public sealed class ErrorData {
    public abstract val message: String?

    public data class Jwt(
        val code: JwtError,
        val token: String,
        val userIdentifier: String,
        override val message: String? = null,
    ): ErrorData()
}
