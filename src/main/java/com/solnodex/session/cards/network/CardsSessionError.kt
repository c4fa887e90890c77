package com.solnodex.session.cards.network

/**
 * Error codes of the cards API; a code it doesn't know is UNKNOWN_ERROR.
 */
internal enum class CardsSessionError {
    API_VALIDATION_ERROR,
    SESSION_NOT_FOUND,
    UNKNOWN_ERROR;

    companion object {
        /**
         * The code must equal the constant's name exactly, including case.
         */
        fun from(errorCode: String): CardsSessionError =
            entries.firstOrNull { it.name == errorCode } ?: UNKNOWN_ERROR
    }
}
