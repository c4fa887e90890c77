/*
 * Turns server authentication error responses into the public JWT AuthenticationError model. The
 * server's code string is mapped to a JwtError, and a separate helper pulls the number out of such
 * a code.
 */
package com.moengage.core.internal.authorization

import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.network.authentication.AuthenticationErrorResponse
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.core.model.authentication.AuthenticationError
import com.moengage.core.model.authentication.AuthenticationType
import com.moengage.core.model.authentication.ErrorData
import com.moengage.core.model.authentication.JwtError

internal const val ERROR_CODE_DECRYPTION_FAILED = "E_4000"
internal const val ERROR_CODE_HEADER_TYPE_INCOMPATIBLE = "E_4001"
internal const val ERROR_CODE_PAYLOAD_CONTENT_MISSING = "E_4002"
internal const val ERROR_CODE_TIME_CONSTRAINT_FAILURE = "E_4010"
internal const val ERROR_CODE_INVALID_SIGNATURE = "E_4030"
internal const val ERROR_CODE_IDENTIFIER_MISMATCH = "E_4031"
internal const val ERROR_CODE_UNKNOWN = "E_4050"

internal fun getAuthenticationErrorFromResponse(
    error: AuthenticationErrorResponse,
    sdkInstance: SdkInstance
): AuthenticationError {
    return AuthenticationError(
        accountMeta = CoreUtils.accountMetaForInstance(sdkInstance),
        type = AuthenticationType.JWT,
        data = ErrorData.Jwt(
            code = mapErrorCodeToError(error.code),
            token = error.token,
            userIdentifier = error.userIdentifier,
            message = error.message
        )
    )
}

/**
 * Codes outside the listed constants, such as E_4999, fall through to UNKNOWN, while the bare
 * codes 1001 and 1002 map to TOKEN_NOT_AVAILABLE.
 */
internal fun mapErrorCodeToError(error: String): JwtError {
    when (error) {
        ERROR_CODE_DECRYPTION_FAILED -> return JwtError.DECRYPTION_FAILED
        ERROR_CODE_HEADER_TYPE_INCOMPATIBLE -> return JwtError.HEADER_TYPE_INCOMPATIBLE
        ERROR_CODE_PAYLOAD_CONTENT_MISSING -> return JwtError.PAYLOAD_CONTENT_MISSING
        ERROR_CODE_INVALID_SIGNATURE -> return JwtError.INVALID_SIGNATURE
        ERROR_CODE_IDENTIFIER_MISMATCH -> return JwtError.IDENTIFIER_MISMATCH
        ERROR_CODE_TIME_CONSTRAINT_FAILURE -> return JwtError.TIME_CONSTRAINT_FAILURE
        "1001", "1002" -> return JwtError.TOKEN_NOT_AVAILABLE
    }
    return JwtError.UNKNOWN
}

/**
 * Parses the text after the first E_, so E_4031 gives 4031. Without E_ the whole string is parsed,
 * so 1001 gives 1001, and text that is not a number yields null instead of throwing.
 */
internal fun getErrorCodeFromFromErrorString(error: String): Int? {
    return try {
        error.substringAfter("E_").toInt()
    } catch (e: Throwable) {
        null
    }
}
