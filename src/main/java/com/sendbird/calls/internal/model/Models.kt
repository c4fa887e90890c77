package com.sendbird.calls.internal.model

import com.sendbird.calls.internal.util.addNullable
import com.sendbird.calls.shadow.com.google.gson.JsonObject
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

/** What a peer supports beyond the base protocol; sent and read under its wire name. */
internal enum class Capability(private val value: String) {
    @SerializedName("turn_changed")
    TURN_CHANGED("turn_changed");

    /**
     * Gives the wire name, e.g. TURN_CHANGED.toString() is "turn_changed".
     */
    override fun toString() = value
}

/** Which ICE candidates may be used: any, or relayed (TURN) only. */
internal enum class TransportPolicy {
    /**
     * Serialized in lower case: ALL is "all", RELAY is "relay".
     */
    @SerializedName("all")
    ALL,

    @SerializedName("relay")
    RELAY
}

/** The media a peer asked for: audio, video. */
internal class Constraints(
    @SerializedName("audio") val audioConstraints: Boolean = true,
    @SerializedName("video") val videoConstraints: Boolean = false
)

/** How a dial reached this device, e.g. "websocket" or "push". */
internal class DeliveryInfo(@SerializedName("type") val type: String = "")

/** The call's custom items on the server, and when they last changed. */
internal class CustomItemSnapshot(
    @SerializedName("custom_items") val customItems: Map<String, String>? = null,
    @SerializedName("affected_at") val affectedAt: Long = 0
)

/** The server's view of a call, for a device that was offline: the peer's media and items. */
internal class DirectCallSnapshot(
    @SerializedName("is_audio_enabled") val isAudioEnabled: Boolean = true,
    @SerializedName("is_video_enabled") val isVideoEnabled: Boolean = false,
    @SerializedName("custom_items") val customItemSnapshot: CustomItemSnapshot? = null,
    @SerializedName("recording") val recordingSnapshot: Any? = null
)

/** The ICE candidate the connection selected. */
internal data class TransportInfo(
    val networkType: String?,
    val ip: String?,
    val port: Int?,
    val protocol: String?,
    val relayProtocol: String?,
    val candidateType: String?
) {
    fun toJson() = JsonObject().apply {
        addNullable("network_type", networkType)
        addNullable("ip", ip)
        addNullable("port", port)
        addNullable("protocol", protocol)
        addNullable("relay_protocol", relayProtocol)
        addNullable("candidate_type", candidateType)
    }

    /**
     * Missing strings become "" and a missing port becomes 0. Arguments go in IceConnection's
     * order, candidateType first.
     */
    fun toIceConnection() =
        IceConnection(candidateType.orEmpty(), relayProtocol.orEmpty(), ip.orEmpty(), port ?: 0, protocol.orEmpty())
}
