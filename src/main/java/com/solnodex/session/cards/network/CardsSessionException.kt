package com.solnodex.session.cards.network

/**
 * Exception wrapper representing errors during Cards Session operations.
 */
internal class CardsSessionException(
    val errorCode: CardsSessionError,
    val errorMessage: String
) : Exception(
    "An error occurred during cards session: $errorCode ($errorMessage)"
)
