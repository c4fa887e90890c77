/*
 * Holds an authentication error's code, token and user identifier; message is optional.
 */
package com.moengage.core.internal.model.network.authentication

/**
 * Omitting message leaves it null.
 */
internal data class AuthenticationErrorResponse(
    val code: String,
    val token: String,
    val userIdentifier: String,
    val message: String? = null
)
