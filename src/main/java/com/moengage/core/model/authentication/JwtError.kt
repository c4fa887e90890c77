package com.moengage.core.model.authentication

/**
 * Why the server rejected the app's JWT.
 */
public enum class JwtError {
    /**
     * Adding or reordering constants changes their ordinal values.
     */
    DECRYPTION_FAILED,
    HEADER_TYPE_INCOMPATIBLE,
    PAYLOAD_CONTENT_MISSING,
    INVALID_SIGNATURE,
    IDENTIFIER_MISMATCH,
    TIME_CONSTRAINT_FAILURE,
    TOKEN_NOT_AVAILABLE,
    UNKNOWN
}
