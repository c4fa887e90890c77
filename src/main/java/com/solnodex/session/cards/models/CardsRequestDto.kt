package com.solnodex.session.cards.models

import kotlinx.serialization.Serializable

/**
 * Body of a payment made within a cards session.
 */
@Serializable
internal data class CardsRequestDto(
    val amount: Long,
    val currency: String,
    val card_token: String
)
