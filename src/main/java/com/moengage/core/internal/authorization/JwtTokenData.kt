package com.moengage.core.internal.authorization

/**
 * The app's JWT for a user, and whether the server still accepts it.
 */
internal data class JwtTokenData(val token: String, val userIdentifier: String, val isActive: Boolean)
