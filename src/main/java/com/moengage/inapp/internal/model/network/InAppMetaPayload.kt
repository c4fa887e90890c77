/*
 * Serializable payload holding required query parameters and session attributes, plus optional
 * test data and identifiers; kotlinx.serialization maps three properties to snake_case keys
 * through SerialName.
 */
package com.moengage.inapp.internal.model.network

import com.moengage.core.internal.model.InSessionAttributes
import com.moengage.core.internal.model.network.UserIdentifiers
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
internal data class InAppMetaPayload(
    @SerialName("query_params")
    val queryParams: JsonObject,
    @SerialName("test_data")
    val testData: JsonObject? = null,
    @SerialName("user_session_attributes")
    val userSessionAttributes: InSessionAttributes,
    val identifiers: UserIdentifiers? = null
)
