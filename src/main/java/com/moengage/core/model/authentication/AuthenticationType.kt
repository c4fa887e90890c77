/*
 * Lists the kinds of request authentication; JWT is the only one.
 */
package com.moengage.core.model.authentication

public enum class AuthenticationType { JWT }
