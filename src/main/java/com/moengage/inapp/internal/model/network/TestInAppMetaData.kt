/*
 * Holds the app state and request time, both as plain strings, nested under the meta key of
 * TestInAppEventsPayload.
 */
package com.moengage.inapp.internal.model.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class TestInAppMetaData(
    @SerialName("appState")
    val appState: String,
    @SerialName("request_time")
    val requestTime: String
)
