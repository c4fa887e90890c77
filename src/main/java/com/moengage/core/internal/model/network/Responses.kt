/*
 * Parsed results of the delete-user and report-add API calls.
 */
package com.moengage.core.internal.model.network

import com.moengage.core.internal.model.network.authentication.AuthenticationErrorResponse

internal data class DeleteUserResponse(val isSuccess: Boolean, val message: String, val responseCode: Int)

/**
 * The defaults describe a plain 200 with no error or auth error.
 */
internal data class ReportAddResponse(
    val isSuccess: Boolean,
    val responseCode: Int = 200,
    val errorMessage: String = "",
    val authError: AuthenticationErrorResponse? = null
)
