/*
 * Pulls values out of a WebRTC stats report keyed by stats id, and reads network details from
 * Android services. Entries are found by substring match on their ids, and the first match in map
 * iteration order wins. getCodec and getTransportInfo follow id references from one entry to
 * another. getMos turns jitter, round-trip time and packet loss into a quality score.
 */
package com.sendbird.calls.internal.model

import android.content.Context
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import org.webrtc.RTCStats

private const val INBOUND_AUDIO = "RTCInboundRTPAudioStream"
private const val INBOUND_VIDEO = "RTCInboundRTPVideoStream"
private const val OUTBOUND_AUDIO = "RTCOutboundRTPAudioStream"
private const val OUTBOUND_VIDEO = "RTCOutboundRTPVideoStream"
private const val REMOTE_INBOUND_AUDIO = "RTCRemoteInboundRtpAudioStream"
private const val REMOTE_INBOUND_VIDEO = "RTCRemoteInboundRtpVideoStream"
private const val VIDEO_SOURCE = "RTCVideoSource"
private const val RECEIVER_VIDEO = "RTCMediaStreamTrack_receiver"
private const val SENDER_VIDEO = "RTCMediaStreamTrack_sender"

/**
 * This is a two-hop lookup: the inbound stream's codecId is itself a stats key. It returns null if
 * either hop or either cast fails.
 */
internal fun getCodec(stats: Map<String, RTCStats>, isVideo: Boolean): String? {
    val filterKey = if (isVideo) INBOUND_VIDEO else INBOUND_AUDIO
    val codecKey = stats.entries.firstOrNull { it.key.contains(filterKey) }?.value
        ?.members?.get("codecId") as? String ?: return null
    return stats[codecKey]?.members?.get("mimeType") as? String
}

@Suppress("UNCHECKED_CAST")
internal fun <T : Any> getMember(
    stats: Map<String, RTCStats>,
    filterKey: String,
    key: String,
    kind: String? = null,
): T? {
    // When kind is given, the matching entry must also have a kind member equal to it. Any
    // exception during the lookup is logged and turned into null.
    return try {
        stats.entries.firstOrNull {
            it.key.contains(filterKey) && (kind == null || it.value.members["kind"] == kind)
        }?.value?.members?.get(key) as? T
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

// Estimates a mean opinion score (1.0 to 4.5) from an E-model R-factor.
internal fun getMos(jitter: Int, roundTripTime: Int, packetLoss: Double): Double {
    // Negative inputs or a NaN loss score 0.0, which is below the 1.0 floor of valid results.
    if (roundTripTime < 0 || jitter < 0 || packetLoss.isNaN()) return 0.0
    // Jitter counts double, plus a fixed 10. For example, rtt 100 and jitter 20 give 150.
    val effectiveLatency = roundTripTime + jitter * 2 + 10.0
    // Below 160 the penalty is gentle: 150/40 = 3.75. At 160 and above, each 10 units costs one
    // point: 200 gives 8.
    val s = if (effectiveLatency < 160) {
        effectiveLatency / 40
    } else {
        (effectiveLatency - 120) / 10
    }
    // With s = 3.75 and a loss of 2.0, r = 93.2 − 3.75 − 5 = 84.45.
    val r = 93.2 - s - packetLoss * 2.5
    // r is clamped at both ends. For r = 84.45, the polynomial gives 1 + 2.956 + 0.225 ≈ 4.18.
    return if (r < 0) {
        1.0
    } else if (r >= 100) {
        4.5
    } else {
        (1 + (0.035 * r)) + (0.000007 * r * (r - 60) * (100 - r))
    }
}

internal fun Context.getNetworkOperator(): String {
    return (getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName ?: ""
}

internal fun getTimestamp(stats: Map<String, RTCStats>): Double {
    // Takes the first key containing RTCRemoteInbound, whether audio or video.
    val remote = stats.keys.firstOrNull { it.contains("RTCRemoteInbound") } ?: return 0.0
    return stats[remote]?.timestampUs ?: 0.0
}

internal fun getTransportInfo(stats: Map<String, RTCStats>): TransportInfo? {
    // Only transport entries that name a selected candidate pair are kept.
    val filteredStats = stats.filter { it.key.contains("RTCTransport") && it.value.members.containsKey("selectedCandidatePairId") }
    for ((_, v) in filteredStats) {
        val candidatePairId = v.members["selectedCandidatePairId"] as? String
        // If a transport's pair or local candidate can't be resolved, it is skipped. The first
        // local candidate that resolves is returned.
        val localCandidateId = stats[candidatePairId]?.members?.get("localCandidateId") as? String ?: continue
        stats[localCandidateId]?.members?.let { members ->
            return TransportInfo(
                networkType = members["networkType"] as? String,
                ip = members["ip"] as? String,
                port = members["port"] as? Int,
                protocol = members["protocol"] as? String,
                relayProtocol = members["relayProtocol"] as? String,
                candidateType = members["candidateType"] as? String
            )
        }
    }
    return null
}

internal fun Context.getWifiLevel(): Int {
    val wifiManager =
        this.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    // Maps the current connection's RSSI onto 5 levels, 0 through 4.
    return WifiManager.calculateSignalLevel(wifiManager.connectionInfo.rssi, 5)
}
