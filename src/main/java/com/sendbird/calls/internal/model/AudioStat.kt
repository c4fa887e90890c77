/*
 * Reads audio RTP metrics from one WebRTC stats map and uses the previous snapshot to derive
 * per-interval lost and received packet counts. Jitter and RTT are scaled by 1000 and truncated to
 * Int, and each carries a sample count so that instances can be combined. append sums cumulative
 * totals, while merge keeps their maximum. Both add the interval deltas and average jitter and RTT
 * weighted by their counts. The loss rate and MOS are derived on demand and written by toJson next
 * to the raw fields.
 */
package com.sendbird.calls.internal.model

import com.sendbird.calls.internal.util.addNullable
import com.sendbird.calls.internal.util.safeDivide
import com.sendbird.calls.internal.util.safeMax
import com.sendbird.calls.internal.util.safeMinus
import com.sendbird.calls.internal.util.safePlus
import com.sendbird.calls.internal.util.safeTimes
import com.sendbird.calls.shadow.com.google.gson.JsonObject
import org.webrtc.RTCStats
import java.math.BigInteger

internal class AudioStat internal constructor(
    stats: Map<String, RTCStats>,
    stat: AudioStat?
) {
    var codec: String? = getCodec(stats, false)
    var jitter: Int?
    var jitterCount: Int
    var totalPacketsLost: Int?
    var packetsLost: Int?
    var totalPacketsReceived: Long?
    var packetsReceived: Long?
    var totalPacketsSent: Long?
    var retransmittedPacketsSent: BigInteger?
    var rtt: Int?
    var rttCount: Int

    init {
        // Example: a jitter of 0.0125 becomes 12.5 and is stored as 12.
        jitter = (getMember(
            stats, "RTCInboundRTPAudioStream", "jitter"
        ) as Double?)?.let {
            (it * 1000).toInt()
        }
        // A weight of 1 when a sample exists, otherwise 0, used by the weighted average in update.
        jitterCount = jitter?.let { 1 } ?: 0

        totalPacketsLost = getMember(
            stats, "RTCInboundRTPAudioStream", "packetsLost"
        ) as Int?

        packetsLost = totalPacketsLost?.let {
            // Interval loss is this total minus the previous snapshot's total, for example 40 - 30
            // = 10.
            it.safeMinus(stat?.totalPacketsLost)
        }

        totalPacketsReceived = getMember(
            stats, "RTCInboundRTPAudioStream", "packetsReceived"
        ) as Long?

        packetsReceived = totalPacketsReceived?.let {
            it.safeMinus(stat?.totalPacketsReceived)
        }

        totalPacketsSent = getMember(
            stats, "RTCOutboundRTPAudioStream", "packetsSent"
        ) as Long?

        retransmittedPacketsSent = getMember(
            stats, "RTCOutboundRTPAudioStream", "retransmittedPacketsSent"
        ) as BigInteger?

        rtt = (getMember(
            stats, "RTCRemoteInboundRtpAudioStream", "roundTripTime"
        ) as Double?)?.let {
            (it * 1000).toInt()
        }
        rttCount = rtt?.let { 1 } ?: 0
    }

    /**
     * isMod selects max (merge) or sum (append) for the cumulative totals, and the deltas are
     * always summed.
     */
    private fun update(isMod: Boolean, stat: AudioStat) {
        // The existing codec is kept when the other stat has none.
        codec = stat.codec ?: codec

        // For snapshots of one stream the counters only grow, so their max is the latest value,
        // while append adds separate segments.
        totalPacketsLost = if (isMod) totalPacketsLost.safeMax(stat.totalPacketsLost)
        else totalPacketsLost.safePlus(stat.totalPacketsLost)
        totalPacketsReceived = if (isMod) totalPacketsReceived.safeMax(stat.totalPacketsReceived)
        else totalPacketsReceived.safePlus(stat.totalPacketsReceived)
        totalPacketsSent = if (isMod) totalPacketsSent.safeMax(stat.totalPacketsSent)
        else totalPacketsSent.safePlus(stat.totalPacketsSent)
        retransmittedPacketsSent = if (isMod) retransmittedPacketsSent.safeMax(stat.retransmittedPacketsSent)
        else retransmittedPacketsSent.safePlus(stat.retransmittedPacketsSent)

        packetsLost = packetsLost.safePlus(stat.packetsLost)
        packetsReceived = packetsReceived.safePlus(stat.packetsReceived)

        // Example: jitter 10 with count 2 combined with 20 with count 1 gives (20 + 20) / 3, about
        // 13.3, stored as an Int.
        jitter = (jitter.safeTimes(jitterCount).safePlus(stat.jitter.safeTimes(stat.jitterCount)))
            .safeDivide(jitterCount + stat.jitterCount)
        jitterCount += stat.jitterCount

        rtt = (rtt.safeTimes(rttCount).safePlus(stat.rtt.safeTimes(stat.rttCount)))
            .safeDivide(rttCount + stat.rttCount)
        rttCount += stat.rttCount
    }

    internal fun append(other: AudioStat) {
        update(false, other)
    }

    internal fun merge(other: AudioStat) {
        update(true, other)
    }

    /**
     * Percentage lost in the interval, for example 5 lost and 95 received gives 5.0, and a
     * negative delta yields null.
     */
    fun getPacketsLostRate(): Double? {
        return if (packetsLost == null) {
            null
        } else if (packetsReceived == null) {
            null
        } else if (packetsLost!! < 0 || packetsReceived!! < 0) {
            null
        } else {
            (packetsLost!! / (packetsLost!! + packetsReceived!!.toDouble()) * 100).let {
                // 0 lost with 0 received gives 0/0 = NaN, which is reported as 0.0.
                if (it.isNaN()) 0.0 else it
            }
        }
    }

    fun getMos(): Double? {
        if (jitter == null) {
            return null
        } else if (rtt == null) {
            return null
        }

        val packetsLostRate = getPacketsLostRate() ?: return null
        // Half of the round trip time is passed as the delay argument of the getMos overload.
        return getMos(jitter!!, rtt!! / 2, packetsLostRate)
    }

    internal fun toJson(): JsonObject {
        val json = JsonObject()

        json.addNullable("codec", codec)
        json.addNullable("jitter", jitter)
        json.addNullable("total_packets_lost", totalPacketsLost)
        json.addNullable("packets_lost", packetsLost)
        json.addNullable("total_packets_received", totalPacketsReceived)
        json.addNullable("packets_received", packetsReceived)
        json.addNullable("total_packets_sent", totalPacketsSent)
        json.addNullable("retransmitted_packets_sent", retransmittedPacketsSent)
        json.addNullable("rtt", rtt)
        json.addNullable("packets_lost_rate", getPacketsLostRate())
        json.addNullable("mos", getMos())

        return json
    }
}
