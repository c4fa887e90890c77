/*
 * Sends one payment request for a given session through the client and wraps the outcome in a
 * SessionResult, logging failures before returning them.
 */
package com.solnodex.session.cards.network

import common.Logger
import common.SessionResult
import com.solnodex.session.cards.models.CardsRequestDto

/**
 * Orchestrates one sessions payment request using [CardsClient]
 */
internal class CardsPaymentSession(
    private val client: CardsClient,
    private val logger: Logger = Logger("CardsPaymentSession")
) {
    suspend fun execute(
        dto: CardsRequestDto,
        sessionId: String
    ): SessionResult {
        // Only CardsSessionException becomes a Failure, so any other exception, including
        // coroutine cancellation, reaches the caller.
        return try {
            val result = client.paymentWithSession(dto, sessionId)
            SessionResult.Success(result)
        } catch (e: CardsSessionException) {
            logger.log("CardsSessionException: ${e.message}")
            SessionResult.Failure(e)
        }
    }
}
