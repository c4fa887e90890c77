/*
 * Turns each NetworkResponse from the remote layer into the result model that a particular API
 * call needs, mapping a ResponseSuccess and a ResponseFailure to the success and failure fields of
 * that model. The class holds no state besides a log tag, so its methods can be called in any
 * order. Each when covers ResponseSuccess and ResponseFailure with no else branch, so a new
 * NetworkResponse subtype would have to be handled in every method.
 */
package com.moengage.core.internal.repository.remote

import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.NetworkResult
import com.moengage.core.internal.model.ResultFailure
import com.moengage.core.internal.model.ResultSuccess
import com.moengage.core.internal.model.network.DeleteUserResponse
import com.moengage.core.internal.model.network.ReportAddResponse
import com.moengage.core.internal.model.network.config.ConfigApiResponseData
import com.moengage.core.internal.model.network.registeration.UserRegistrationResponse
import com.moengage.core.internal.rest.NetworkResponse
import com.moengage.core.internal.rest.ResponseFailure
import com.moengage.core.internal.rest.ResponseSuccess
import com.moengage.core.internal.utils.getAuthErrorFromResponse
import com.moengage.core.model.user.registration.RegistrationType
import org.json.JSONObject

internal class ResponseParser {
    private val tag = "Core_ResponseParser"

    /**
     * Wraps the raw success body in ConfigApiResponseData; any Throwable thrown while doing so is
     * logged with the tag and ends in a plain ResultFailure, the same value a ResponseFailure
     * yields.
     */
    fun parseConfigApiResponse(response: NetworkResponse): NetworkResult {
        try {
            return when (response) {
                is ResponseSuccess -> {
                    ResultSuccess(ConfigApiResponseData(response.data))
                }

                is ResponseFailure -> {
                    ResultFailure()
                }
            }
        } catch (e: Throwable) {
            Logger.print(1, e) { "$tag parseConfigApiResponse() : " }
        }

        return ResultFailure()
    }

    fun parseDeleteUserResponse(response: NetworkResponse): DeleteUserResponse {
        return when (response) {
            is ResponseSuccess -> {
                // The body must parse as a JSON object, because this method has no catch and a
                // JSONException from the constructor reaches the caller; a missing "message" key
                // gives an empty string, and the code is fixed at 200.
                DeleteUserResponse(
                    isSuccess = true,
                    message = JSONObject(response.data).optString("message"),
                    responseCode = 200
                )
            }

            is ResponseFailure -> {
                DeleteUserResponse(
                    isSuccess = false,
                    message = response.errorMessage,
                    responseCode = response.errorCode
                )
            }
        }
    }

    fun parseDeviceAddResponse(response: NetworkResponse): Boolean {
        return when (response) {
            is ResponseSuccess -> {
                true
            }
            is ResponseFailure -> {
                false
            }
        }
    }

    fun parseReportAddResponse(response: NetworkResponse): ReportAddResponse {
        return when (response) {
            is ResponseSuccess -> {
                ReportAddResponse(isSuccess = true)
            }

            is ResponseFailure -> {
                // A failure with error code -1 is returned exactly like a success, so it carries
                // no code, message or auth error; any other code, say 401, yields isSuccess false
                // with that code, the error message and the auth error read from the response.
                if (response.errorCode == -1) {
                    return ReportAddResponse(isSuccess = true)
                }

                ReportAddResponse(
                    isSuccess = false,
                    responseCode = response.errorCode,
                    errorMessage = response.errorMessage,
                    authError = response.getAuthErrorFromResponse()
                )
            }
        }
    }

    fun parseUserRegistrationResponse(
        response: NetworkResponse,
        registrationType: RegistrationType
    ): UserRegistrationResponse {
        return when (response) {
            is ResponseSuccess -> {
                // Success is reported with a fixed code of 200, while a failure keeps the server's
                // error code, which ModelMapper checks for 403; the registration type is passed
                // through unchanged in both cases.
                UserRegistrationResponse(
                    isSuccess = true,
                    responseCode = 200,
                    registrationType = registrationType
                )
            }

            is ResponseFailure -> {
                UserRegistrationResponse(
                    isSuccess = false,
                    responseCode = response.errorCode,
                    registrationType = registrationType
                )
            }
        }

    }
}
