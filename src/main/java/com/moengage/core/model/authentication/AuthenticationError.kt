/*
 * Authentication failure for one account, combining the authentication type with error details.
 */
package com.moengage.core.model.authentication

import com.moengage.core.model.AccountMeta

public data class AuthenticationError(
    val accountMeta: AccountMeta,
    val type: AuthenticationType,
    val data: ErrorData,
)
