/*
 * Captures one snapshot of call context together with WebRTC stats and turns it into a JSON
 * object. Every field is computed once, at construction. The WebRTC timestamp and transport info
 * are derived from the stats map by the helpers in Stats.kt. Device time comes from the system
 * clock, and the operator name and Wi-Fi level come from the Android context.
 */
package com.sendbird.calls.internal.model

import android.content.Context
import com.sendbird.calls.DirectCallUserRole
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.internal.util.addNullable
import com.sendbird.calls.shadow.com.google.gson.JsonObject
import org.webrtc.RTCStats

internal class CommonStat(
    context: Context,
    stats: Map<String, RTCStats>,
    callId: String?,
    isVideoCall: Boolean?,
    callerId: String?,
    calleeId: String?,
    role: DirectCallUserRole?,
) {
    /**
     * This is the microsecond timestamp of the first remote-inbound entry, or 0.0 when there is
     * none. deviceTimestamp below is in milliseconds, so the two units differ.
     */
    val webrtcTimestamp: Double = getTimestamp(stats)
    val deviceTimestamp: Long = System.currentTimeMillis()
    val transportInfo: TransportInfo? = getTransportInfo(stats)
    /**
     * Falls back to an empty string when no transport info resolves or its networkType is missing.
     */
    val networkType: String = transportInfo?.networkType ?: ""
    val appId: String = SendBirdCall.applicationId
    val callId: String? = callId
    val role: DirectCallUserRole? = role
    val isVideoCall: Boolean? = isVideoCall
    val callerId: String? = callerId
    val calleeId: String? = calleeId
    val networkOperatorName: String = context.getNetworkOperator()
    val wifiSignalLevel: Int = context.getWifiLevel()

    /**
     * role is written as its toString form. Values that may be null, such as an absent
     * transportInfo, are passed to addNullable as they are.
     */
    internal fun toJson(): JsonObject {
        return JsonObject().apply {
            addNullable("webrtc_timestamp", webrtcTimestamp)
            addNullable("device_timestamp", deviceTimestamp)
            addNullable("transport_info", transportInfo?.toJson())
            addNullable("network_type", networkType)
            addNullable("app_id", appId)
            addNullable("call_id", callId)
            addNullable("role", role?.toString())
            addNullable("is_video_call", isVideoCall)
            addNullable("caller_id", callerId)
            addNullable("callee_id", calleeId)
            addNullable("network_operator_name", networkOperatorName)
            addNullable("wifi_signal_level", wifiSignalLevel)
        }
    }
}
