/*
 * Gson request body pairing an event payload with the SDK version.
 */
package galnoren

import com.google.gson.annotations.SerializedName

data class EventRequest(
    @SerializedName("payload")
    val payload: String,
    @SerializedName("sdk_version")
    val sdkVersion: String
)
