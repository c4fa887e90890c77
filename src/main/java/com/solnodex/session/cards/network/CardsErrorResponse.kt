/*
 * Serializable error body: a code, a message and an optional XenError list that defaults to null
 * when the field is absent.
 */
package com.solnodex.session.cards.network

import kotlinx.serialization.Serializable

@Serializable
internal data class CardsErrorResponse(
    val error_code: String,
    val message: String,
    val errors: List<XenError>? = null
)
