/*
 * Describes a test in-app campaign's event report as a kotlinx serializable body whose JSON keys
 * come from each @SerialName, not from the Kotlin property names.
 */
package com.moengage.inapp.internal.model.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

/**
 * Only campaignPath is nullable and has a default of null, so callers may leave it out.
 */
@Serializable
internal data class TestInAppEventsPayload(
    @SerialName("campaignId")
    val campaignId: String,
    @SerialName("moe_cid_attr")
    val cidAttributes: JsonObject, // Campaign identifier attributes
    @SerialName("events")
    val events: JsonArray,
    @SerialName("campaign_path_android")
    val campaignPath: JsonObject? = null, // Campaign path data
    @SerialName("query_params")
    val queryParams: JsonObject,
    @SerialName("meta")
    val meta: TestInAppMetaData
)
