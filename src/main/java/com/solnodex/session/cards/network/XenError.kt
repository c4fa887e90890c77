package com.solnodex.session.cards.network

import kotlinx.serialization.Serializable

/**
 * One field error in an error body of the cards API.
 */
@Serializable
internal data class XenError(
    val field: String,
    val message: String
)
