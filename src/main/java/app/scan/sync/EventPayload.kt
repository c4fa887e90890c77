/*
 * Holds one stored scan event in the form serialized for upload; the SerializedName keys fix the
 * JSON field names, so renaming a Kotlin property leaves the wire format alone.
 */
package app.scan.sync

import com.google.gson.annotations.SerializedName

data class EventPayload(
    @SerializedName("session_id")   val sessionId: String,
    @SerializedName("id")           val scanId: String,
    @SerializedName("customer_event_name") val customerEventName: String,
    @SerializedName("customer_event_id") val customerEventId: String,
    @SerializedName("platform") val platform: String,
    @SerializedName("scanned_at") val scannedAt: String,
    @SerializedName("fingerprint_data") val fingerprintData: Map<String, String>,
)
