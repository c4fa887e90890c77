/*
 * Turns one WebRTC stats report into a flat snapshot of received and sent video metrics,
 * optionally measured against the previous snapshot, and combines snapshots for reporting as JSON.
 * The constructor reads each value from the stats map by report type and member name. It derives
 * per-interval packet counts by subtracting the previous snapshot's running totals. Snapshots are
 * combined in place with append, which adds counters, or merge, which keeps the larger of each. In
 * both cases frame sizes, source frame rate and round-trip time are averaged, weighted by their
 * sample counts. toJson then writes the metrics, plus a loss percentage computed at read time
 * against the stored previous snapshot.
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

/**
 * Each instance is built from a single stats map. Passing the prior instance as previousVideoStat
 * makes packetsReceived, packetsLost and packetsLostRate cover only the interval since that
 * snapshot; passing null makes them equal to the running totals.
 */
internal class VideoStat(stats: Map<String, RTCStats>, previousVideoStat: VideoStat?) {

    /**
     * Only its cumulative totals are ever read. update never replaces it, so after append or merge
     * packetsLostRate still subtracts this snapshot's totals from the combined ones.
     */
    private val previousVideoStat: VideoStat?
    var codec: String? = null

    /**
     * Fields from here to sumOfSquaredFramesDuration describe the received stream, taken from the
     * inbound RTP and receiver track reports. update sums or maxes them, except the frame width
     * and height, which it averages.
     */
    var firCount: Long? = null
    var pliCount: Long? = null
    var nackCount: Long? = null
    var qpSum: BigInteger? = null
    var bytesReceived: BigInteger? = null
    /**
     * Cumulative counter as reported; packetsReceived below is the difference from the previous
     * snapshot's value.
     */
    var totalPacketsReceived: Long? = null
    /**
     * Per-interval count: for example 1100 now and 1000 in the previous snapshot gives 100. Unlike
     * the totals, update always adds it, even when merging.
     */
    var packetsReceived: Long? = null
    var headerBytesReceived: BigInteger? = null
    /**
     * Cumulative lost count, held as Int, unlike the Long received total; packetsLost below is its
     * per-interval difference.
     */
    var totalPacketsLost: Int? = null
    var packetsLost: Int? = null
    var framesDecoded: Long? = null
    var keyFramesDecoded: Long? = null
    var totalInterFrameDelay: Double? = null
    var totalSquaredInterFrameDelay: Double? = null
    var totalDecodeTime: Double? = null
    var receivedFrameWidth: Long? = null
    /**
     * Number of samples behind receivedFrameWidth: 0 or 1 when constructed, then the sum of both
     * sides after each update, so the width stays a mean over all samples. The other count fields
     * work the same way for their values.
     */
    var receivedFrameWidthCount: Int = 0
    var receivedFrameHeight: Long? = null
    var receivedFrameHeightCount: Int = 0
    var framesReceived: Long? = null
    var framesDropped: Long? = null
    var freezeCount: Long? = null
    var pauseCount: Long? = null
    var jitterBufferDelay: Double? = null
    var jitterBufferEmittedCount: BigInteger? = null
    var totalFreezesDuration: Double? = null
    var totalPausesDuration: Double? = null
    var totalFramesDuration: Double? = null
    var sumOfSquaredFramesDuration: Double? = null

    /**
     * Fields from here describe the sent stream, taken from the sender track, video source and
     * outbound RTP reports.
     */
    var sentFrameWidth: Long? = null
    var sentFrameWidthCount: Int = 0
    var sentFrameHeight: Long? = null
    var sentFrameHeightCount: Int = 0
    var videoSourceWidth: Long? = null
    var videoSourceWidthCount: Int = 0
    var videoSourceHeight: Long? = null
    var videoSourceHeightCount: Int = 0
    var videoSourceFramesPerSecond: Double? = null
    var videoSourceFramesPerSecondCount: Int = 0
    var totalPacketsSent: Long? = null
    var retransmittedPacketsSent: BigInteger? = null
    /**
     * Neither summed nor averaged: update keeps the incoming reason when it is non-null and
     * otherwise leaves this one.
     */
    var qualityLimitationReason: String? = null
    var qualityLimitationResolutionChanges: Long? = null

    /**
     * Milliseconds, averaged across snapshots by rttCount.
     */
    var rtt: Int? = null
    var rttCount: Int = 0

    /**
     * Computed on every read from the current totals minus previousVideoStat's totals. It is null
     * when either total is missing or either difference is negative. Example: 15 lost against 10
     * before, and 1100 received against 1000 before, gives 5 / (5 + 100) * 100, about 4.76
     * percent.
     */
    var packetsLostRate: Double? = null
        get() {
            // The elvis return leaves the getter with null when this snapshot lacks the counter; a
            // missing previous snapshot counts as zero.
            val packetsLostComponent = totalPacketsLost?.let {
                it - (previousVideoStat?.totalPacketsLost ?: 0)
            } ?: return null
            val packetsReceivedComponent = totalPacketsReceived?.let {
                it - (previousVideoStat?.totalPacketsReceived ?: 0L)
            } ?: return null
            // A negative difference means a total is lower than in the previous snapshot, and no
            // rate is given then.
            return if (packetsLostComponent >= 0 && packetsReceivedComponent >= 0) {
                val lostRate = (packetsLostComponent.toDouble() / (packetsLostComponent + packetsReceivedComponent)) * 100
                // With nothing lost or received in the interval, 0 / 0 gives NaN, which is
                // reported as 0.0 instead.
                if (lostRate.isNaN()) 0.0 else lostRate
            } else null
        }

    /**
     * Fills each field from the stats map. getMember takes a report type, a member name and, for
     * the track reports, the extra argument "video", and its result is cast to the type the field
     * holds.
     */
    init {
        // Assigned first, because packetsReceived and packetsLost below read it.
        this.previousVideoStat = previousVideoStat

        codec = getCodec(stats, true)

        // Each cast requires the stored member to be exactly this boxed type or null; a value of
        // another type would throw ClassCastException here.
        firCount = getMember(stats, "RTCInboundRTPVideoStream", "firCount") as Long?
        pliCount = getMember(stats, "RTCInboundRTPVideoStream", "pliCount") as Long?
        nackCount = getMember(stats, "RTCInboundRTPVideoStream", "nackCount") as Long?
        qpSum = getMember(stats, "RTCInboundRTPVideoStream", "qpSum") as BigInteger?
        bytesReceived = getMember(stats, "RTCInboundRTPVideoStream", "bytesReceived") as BigInteger?
        totalPacketsReceived = getMember(stats, "RTCInboundRTPVideoStream", "packetsReceived") as Long?
        packetsReceived = totalPacketsReceived?.let { safeMinus(it, previousVideoStat?.totalPacketsReceived) }
        // packetsReceived above had to follow totalPacketsReceived, since it is computed from that
        // field; the same holds for packetsLost after totalPacketsLost.
        headerBytesReceived = getMember(stats, "RTCInboundRTPVideoStream", "headerBytesReceived") as BigInteger?
        totalPacketsLost = getMember(stats, "RTCInboundRTPVideoStream", "packetsLost") as Int?
        packetsLost = totalPacketsLost?.let { safeMinus(it, previousVideoStat?.totalPacketsLost) }
        framesDecoded = getMember(stats, "RTCInboundRTPVideoStream", "framesDecoded") as Long?
        keyFramesDecoded = getMember(stats, "RTCInboundRTPVideoStream", "keyFramesDecoded") as Long?
        totalInterFrameDelay = getMember(stats, "RTCInboundRTPVideoStream", "totalInterFrameDelay") as Double?
        totalSquaredInterFrameDelay = getMember(stats, "RTCInboundRTPVideoStream", "totalSquaredInterFrameDelay") as Double?
        totalDecodeTime = getMember(stats, "RTCInboundRTPVideoStream", "totalDecodeTime") as Double?
        receivedFrameWidth = getMember(stats, "RTCMediaStreamTrack_receiver", "frameWidth", "video") as Long?
        receivedFrameWidthCount = if (receivedFrameWidth == null) 0 else 1
        // As with the width above, the height's sample count is 1 when a value is present and 0
        // otherwise, so a missing reading adds no weight when update averages.
        receivedFrameHeight = getMember(stats, "RTCMediaStreamTrack_receiver", "frameHeight", "video") as Long?
        receivedFrameHeightCount = if (receivedFrameHeight == null) 0 else 1
        // These members come from the receiver track report, filtered by the extra "video"
        // argument.
        framesReceived = getMember(stats, "RTCMediaStreamTrack_receiver", "framesReceived", "video") as Long?
        framesDropped = getMember(stats, "RTCMediaStreamTrack_receiver", "framesDropped", "video") as Long?
        freezeCount = getMember(stats, "RTCMediaStreamTrack_receiver", "freezeCount", "video") as Long?
        pauseCount = getMember(stats, "RTCMediaStreamTrack_receiver", "pauseCount", "video") as Long?
        jitterBufferDelay = getMember(stats, "RTCMediaStreamTrack_receiver", "jitterBufferDelay", "video") as Double?
        jitterBufferEmittedCount = getMember(stats, "RTCMediaStreamTrack_receiver", "jitterBufferEmittedCount", "video") as BigInteger?
        totalFreezesDuration = getMember(stats, "RTCMediaStreamTrack_receiver", "totalFreezesDuration", "video") as Double?
        totalPausesDuration = getMember(stats, "RTCMediaStreamTrack_receiver", "totalPausesDuration", "video") as Double?
        totalFramesDuration = getMember(stats, "RTCMediaStreamTrack_receiver", "totalFramesDuration", "video") as Double?
        sumOfSquaredFramesDuration = getMember(stats, "RTCMediaStreamTrack_receiver", "sumOfSquaredFramesDuration", "video") as Double?

        sentFrameWidth = getMember(stats, "RTCMediaStreamTrack_sender", "frameWidth", "video") as Long?
        sentFrameWidthCount = if (sentFrameWidth == null) 0 else 1
        sentFrameHeight = getMember(stats, "RTCMediaStreamTrack_sender", "frameHeight", "video") as Long?
        sentFrameHeightCount = if (sentFrameHeight == null) 0 else 1
        // The video source report gives the capture size and rate, each paired with a 0 or 1
        // sample count for averaging.
        videoSourceWidth = getMember(stats, "RTCVideoSource", "width") as Long?
        videoSourceWidthCount = if (videoSourceWidth == null) 0 else 1
        videoSourceHeight = getMember(stats, "RTCVideoSource", "height") as Long?
        videoSourceHeightCount = if (videoSourceHeight == null) 0 else 1
        videoSourceFramesPerSecond = getMember(stats, "RTCVideoSource", "framesPerSecond") as Double?
        videoSourceFramesPerSecondCount = if (videoSourceFramesPerSecond == null) 0 else 1
        // Outbound RTP counters, which update sums or maxes like the inbound ones.
        totalPacketsSent = getMember(stats, "RTCOutboundRTPVideoStream", "packetsSent") as Long?
        retransmittedPacketsSent = getMember(stats, "RTCOutboundRTPVideoStream", "retransmittedPacketsSent") as BigInteger?
        qualityLimitationReason = getMember(stats, "RTCOutboundRTPVideoStream", "qualityLimitationReason") as String?
        qualityLimitationResolutionChanges = getMember(stats, "RTCOutboundRTPVideoStream", "qualityLimitationResolutionChanges") as Long?

        // Round-trip time is reported in seconds; stored in milliseconds
        rtt = getMember<Double>(stats, "RTCRemoteInboundRtpVideoStream", "roundTripTime")
            ?.let { (it as Double * 1000).toInt() }
        // toInt truncates toward zero, for example 0.0456 seconds becomes 45.6 and then 45.
        // rttCount is 1 only when a value was found.
        rttCount = if (rtt == null) 0 else 1
    }

    /**
     * Folds stat into this instance in place; stat itself is only read. With isMax each counter
     * becomes the larger of the two, otherwise their sum. The text fields take stat's value when
     * it is non-null. The averaged fields combine by sample counts whatever isMax is.
     */
    private fun update(isMax: Boolean, stat: VideoStat) {
        codec = stat.codec ?: codec

        // Example: firCount 3 here and 5 in stat gives 5 when merging and 8 when appending.
        firCount = if (isMax) safeMax(firCount, stat.firCount) else safePlus(firCount, stat.firCount)
        pliCount = if (isMax) safeMax(pliCount, stat.pliCount) else safePlus(pliCount, stat.pliCount)
        nackCount = if (isMax) safeMax(nackCount, stat.nackCount) else safePlus(nackCount, stat.nackCount)
        qpSum = if (isMax) safeMax(qpSum, stat.qpSum) else safePlus(qpSum, stat.qpSum)
        bytesReceived = if (isMax) safeMax(bytesReceived, stat.bytesReceived) else safePlus(bytesReceived, stat.bytesReceived)
        totalPacketsReceived = if (isMax) safeMax(totalPacketsReceived, stat.totalPacketsReceived) else safePlus(totalPacketsReceived, stat.totalPacketsReceived)
        headerBytesReceived = if (isMax) safeMax(headerBytesReceived, stat.headerBytesReceived) else safePlus(headerBytesReceived, stat.headerBytesReceived)
        totalPacketsLost = if (isMax) safeMax(totalPacketsLost, stat.totalPacketsLost) else safePlus(totalPacketsLost, stat.totalPacketsLost)
        framesDecoded = if (isMax) safeMax(framesDecoded, stat.framesDecoded) else safePlus(framesDecoded, stat.framesDecoded)
        keyFramesDecoded = if (isMax) safeMax(keyFramesDecoded, stat.keyFramesDecoded) else safePlus(keyFramesDecoded, stat.keyFramesDecoded)
        totalInterFrameDelay = if (isMax) safeMax(totalInterFrameDelay, stat.totalInterFrameDelay) else safePlus(totalInterFrameDelay, stat.totalInterFrameDelay)
        totalSquaredInterFrameDelay = if (isMax) safeMax(totalSquaredInterFrameDelay, stat.totalSquaredInterFrameDelay) else safePlus(totalSquaredInterFrameDelay, stat.totalSquaredInterFrameDelay)
        totalDecodeTime = if (isMax) safeMax(totalDecodeTime, stat.totalDecodeTime) else safePlus(totalDecodeTime, stat.totalDecodeTime)
        framesReceived = if (isMax) safeMax(framesReceived, stat.framesReceived) else safePlus(framesReceived, stat.framesReceived)
        framesDropped = if (isMax) safeMax(framesDropped, stat.framesDropped) else safePlus(framesDropped, stat.framesDropped)
        freezeCount = if (isMax) safeMax(freezeCount, stat.freezeCount) else safePlus(freezeCount, stat.freezeCount)
        pauseCount = if (isMax) safeMax(pauseCount, stat.pauseCount) else safePlus(pauseCount, stat.pauseCount)
        jitterBufferDelay = if (isMax) safeMax(jitterBufferDelay, stat.jitterBufferDelay) else safePlus(jitterBufferDelay, stat.jitterBufferDelay)
        jitterBufferEmittedCount = if (isMax) safeMax(jitterBufferEmittedCount, stat.jitterBufferEmittedCount) else safePlus(jitterBufferEmittedCount, stat.jitterBufferEmittedCount)
        totalFreezesDuration = if (isMax) safeMax(totalFreezesDuration, stat.totalFreezesDuration) else safePlus(totalFreezesDuration, stat.totalFreezesDuration)
        totalPausesDuration = if (isMax) safeMax(totalPausesDuration, stat.totalPausesDuration) else safePlus(totalPausesDuration, stat.totalPausesDuration)
        totalFramesDuration = if (isMax) safeMax(totalFramesDuration, stat.totalFramesDuration) else safePlus(totalFramesDuration, stat.totalFramesDuration)
        sumOfSquaredFramesDuration = if (isMax) safeMax(sumOfSquaredFramesDuration, stat.sumOfSquaredFramesDuration) else safePlus(sumOfSquaredFramesDuration, stat.sumOfSquaredFramesDuration)

        totalPacketsSent = if (isMax) safeMax(totalPacketsSent, stat.totalPacketsSent) else safePlus(totalPacketsSent, stat.totalPacketsSent)
        retransmittedPacketsSent = if (isMax) safeMax(retransmittedPacketsSent, stat.retransmittedPacketsSent) else safePlus(retransmittedPacketsSent, stat.retransmittedPacketsSent)
        qualityLimitationReason = stat.qualityLimitationReason ?: qualityLimitationReason
        qualityLimitationResolutionChanges = if (isMax) safeMax(qualityLimitationResolutionChanges, stat.qualityLimitationResolutionChanges) else safePlus(qualityLimitationResolutionChanges, stat.qualityLimitationResolutionChanges)

        // Interval counts are always added, even when isMax is true, so their deltas accumulate in
        // both modes.
        packetsLost = safePlus(packetsLost, stat.packetsLost)
        packetsReceived = safePlus(packetsReceived, stat.packetsReceived)
        // Weighted averages by the number of samples each side holds
        receivedFrameWidth = safeDivide(safePlus(safeTimes(receivedFrameWidth, receivedFrameWidthCount), safeTimes(stat.receivedFrameWidth, stat.receivedFrameWidthCount)), receivedFrameWidthCount + stat.receivedFrameWidthCount)
        // The count is raised only after the average above used the old counts; in the other order
        // the existing mean would carry too much weight. Example: width 960 from 2 samples plus
        // 480 from 1 gives (1920 + 480) / 3 = 800, and the count becomes 3.
        receivedFrameWidthCount += stat.receivedFrameWidthCount
        receivedFrameHeight = safeDivide(safePlus(safeTimes(receivedFrameHeight, receivedFrameHeightCount), safeTimes(stat.receivedFrameHeight, stat.receivedFrameHeightCount)), receivedFrameHeightCount + stat.receivedFrameHeightCount)
        receivedFrameHeightCount += stat.receivedFrameHeightCount
        sentFrameWidth = safeDivide(safePlus(safeTimes(sentFrameWidth, sentFrameWidthCount), safeTimes(stat.sentFrameWidth, stat.sentFrameWidthCount)), sentFrameWidthCount + stat.sentFrameWidthCount)
        sentFrameWidthCount += stat.sentFrameWidthCount
        sentFrameHeight = safeDivide(safePlus(safeTimes(sentFrameHeight, sentFrameHeightCount), safeTimes(stat.sentFrameHeight, stat.sentFrameHeightCount)), sentFrameHeightCount + stat.sentFrameHeightCount)
        sentFrameHeightCount += stat.sentFrameHeightCount
        videoSourceWidth = safeDivide(safePlus(safeTimes(videoSourceWidth, videoSourceWidthCount), safeTimes(stat.videoSourceWidth, stat.videoSourceWidthCount)), videoSourceWidthCount + stat.videoSourceWidthCount)
        videoSourceWidthCount += stat.videoSourceWidthCount
        videoSourceHeight = safeDivide(safePlus(safeTimes(videoSourceHeight, videoSourceHeightCount), safeTimes(stat.videoSourceHeight, stat.videoSourceHeightCount)), videoSourceHeightCount + stat.videoSourceHeightCount)
        videoSourceHeightCount += stat.videoSourceHeightCount
        videoSourceFramesPerSecond = safeDivide(safePlus(safeTimes(videoSourceFramesPerSecond, videoSourceFramesPerSecondCount), safeTimes(stat.videoSourceFramesPerSecond, stat.videoSourceFramesPerSecondCount)), videoSourceFramesPerSecondCount + stat.videoSourceFramesPerSecondCount)
        videoSourceFramesPerSecondCount += stat.videoSourceFramesPerSecondCount
        // Round-trip time is combined the same way; with both counts 0 there are no samples to
        // weight.
        rtt = safeDivide(safePlus(safeTimes(rtt, rttCount), safeTimes(stat.rtt, stat.rttCount)), rttCount + stat.rttCount)
        rttCount += stat.rttCount
    }

    /**
     * Adds counters with other's; see update for the fields that are averaged or replaced instead.
     */
    internal fun append(other: VideoStat) {
        update(false, other)
    }

    /**
     * Keeps the larger of each counter with other's, while interval counts are still added and
     * averages still weighted.
     */
    internal fun merge(other: VideoStat) {
        update(true, other)
    }

    /**
     * Builds a new JsonObject with snake_case keys. The sample-count fields and previousVideoStat
     * are not written.
     */
    internal fun toJson(): JsonObject {
        return JsonObject().also {
            it.addNullable("codec", codec)

            it.addNullable("fir_count", firCount)
            it.addNullable("pli_count", pliCount)
            it.addNullable("nack_count", nackCount)
            it.addNullable("qp_sum", qpSum)
            it.addNullable("bytes_received", bytesReceived)
            it.addNullable("total_packets_received", totalPacketsReceived)
            it.addNullable("packets_received", packetsReceived)
            it.addNullable("header_bytes_received", headerBytesReceived)
            it.addNullable("total_packets_lost", totalPacketsLost)
            it.addNullable("packets_lost", packetsLost)
            it.addNullable("frames_decoded", framesDecoded)
            it.addNullable("key_frames_decoded", keyFramesDecoded)
            it.addNullable("total_inter_frame_delay", totalInterFrameDelay)
            it.addNullable("total_squared_inter_frame_delay", totalSquaredInterFrameDelay)
            it.addNullable("total_decode_time", totalDecodeTime)
            // Written values are the averages after any updates, without the sample counts behind
            // them.
            it.addNullable("received_frame_width", receivedFrameWidth)
            it.addNullable("received_frame_height", receivedFrameHeight)
            it.addNullable("frames_received", framesReceived)
            it.addNullable("frames_dropped", framesDropped)
            it.addNullable("freeze_count", freezeCount)
            it.addNullable("pause_count", pauseCount)
            it.addNullable("jitter_buffer_delay", jitterBufferDelay)
            it.addNullable("jitter_buffer_emitted_count", jitterBufferEmittedCount)
            it.addNullable("total_freezes_duration", totalFreezesDuration)
            it.addNullable("total_pauses_duration", totalPausesDuration)
            it.addNullable("total_frames_duration", totalFramesDuration)
            it.addNullable("sum_of_squared_frames_duration", sumOfSquaredFramesDuration)

            it.addNullable("sent_frame_width", sentFrameWidth)
            it.addNullable("sent_frame_height", sentFrameHeight)
            it.addNullable("video_source_width", videoSourceWidth)
            it.addNullable("video_source_height", videoSourceHeight)
            it.addNullable("video_source_frames_per_second", videoSourceFramesPerSecond)
            it.addNullable("total_packets_sent", totalPacketsSent)
            it.addNullable("retransmitted_packets_sent", retransmittedPacketsSent)
            it.addNullable("quality_limitation_reason", qualityLimitationReason)
            it.addNullable("quality_limitation_resolution_changes", qualityLimitationResolutionChanges)
            it.addNullable("rtt", rtt)

            // Evaluated at this call, so it uses the current totals, which include anything added
            // by append or merge.
            it.addNullable("packets_lost_rate", packetsLostRate)
        }
    }
}
