/*
 * Holds the outcome of a user registration call: success flag, response code and registration
 * type.
 */
package com.moengage.core.internal.model.network.registeration

import com.moengage.core.model.user.registration.RegistrationType

internal data class UserRegistrationResponse(
    val isSuccess: Boolean,
    val responseCode: Int,
    val registrationType: RegistrationType
)
