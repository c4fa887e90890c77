/*
 * Enums for the kind of registration call, whether it succeeded and the user's resulting state,
 * grouped together with the account in RegistrationData.
 */
package com.moengage.core.model.user.registration

import com.moengage.core.model.AccountMeta

public enum class RegistrationType { REGISTER, UNREGISTER }

public enum class RegistrationResult { SUCCESS, FAILURE }

public enum class RegistrationState { REGISTERED, UNREGISTERED, INVALID_DATA }

/**
 * The outcome of a user registration or unregistration.
 */
public data class RegistrationData(
    val accountMeta: AccountMeta,
    val registrationType: RegistrationType,
    val updatedState: RegistrationState,
    val result: RegistrationResult
)
