/*
 * Serializable request body carrying an optional identifiers JSON object, null by default.
 */
package com.moengage.inapp.internal.model.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
internal data class TestCampaignRequest(
    val identifiers: JsonObject? = null
)
