/*
 * Accumulates per-call quality figures. update() folds each new set of common, audio and optional
 * video stats into the summary, append() merges another summary into this one, and toJson()
 * flattens the result into one snake_case JSON object. The audio and video stat holders are fixed
 * instances that are changed in place, while the scalar fields are replaced or, for the
 * reconnection count, summed.
 */
package com.sendbird.calls.internal.directcall

import com.sendbird.calls.DirectCallUserRole
import com.sendbird.calls.internal.model.AudioStat
import com.sendbird.calls.internal.model.CommonStat
import com.sendbird.calls.internal.model.VideoStat
import com.sendbird.calls.internal.util.addNullable
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class CallSummary {
    /**
     * Kept as val and changed only through append and merge, so any reference to these objects
     * sees later updates.
     */
    val audioStat: AudioStat = AudioStat(emptyMap(), null)
    val videoStat: VideoStat = VideoStat(emptyMap(), null)

    var commonStat: CommonStat? = null
    var callId: String? = null
    var userRole: DirectCallUserRole? = null
    var pdd: Long? = null
    var setupTime: Long? = null
    var reconnectionCount: Int = 0

    /**
     * Scalar fields from the other summary win only when non-null, so a later summary never erases
     * a known value; for example, pdd 120 here and null there keeps 120. Reconnection counts add
     * up, so 1 and 2 give 3.
     */
    fun append(callSummary: CallSummary) {
        commonStat = callSummary.commonStat ?: commonStat
        audioStat.append(callSummary.audioStat)
        videoStat.append(callSummary.videoStat)
        callId = callSummary.callId ?: callId
        userRole = callSummary.userRole ?: userRole
        pdd = callSummary.pdd ?: pdd
        setupTime = callSummary.setupTime ?: setupTime
        reconnectionCount += callSummary.reconnectionCount
    }

    /**
     * Transport and network entries are read through commonStat, so before the first update they
     * are passed to addNullable as null.
     */
    internal fun toJson(): JsonObject {
        val json = JsonObject()
        json.addNullable("pdd", pdd)
        json.addNullable("setup_time", setupTime)
        json.addNullable("reconnection_count", reconnectionCount)
        json.addNullable("transport_info_candidate_type", commonStat?.transportInfo?.candidateType)
        json.addNullable("network_type", commonStat?.networkType)
        json.addNullable("audio_codec", audioStat.codec)
        json.addNullable("audio_mos", audioStat.getMos())
        json.addNullable("audio_packets_lost_rate", audioStat.getPacketsLostRate())
        json.addNullable("audio_rtt", audioStat.rtt)
        json.addNullable("video_codec", videoStat.codec)
        json.addNullable("video_freeze_count", videoStat.freezeCount)
        json.addNullable("video_jitter_buffer_delay", videoStat.jitterBufferDelay)
        json.addNullable("video_jitter_buffer_emitted_count", videoStat.jitterBufferEmittedCount)
        json.addNullable("video_packets_lost_rate", videoStat.packetsLostRate)
        json.addNullable("video_received_frame_height", videoStat.receivedFrameHeight)
        json.addNullable("video_received_frame_width", videoStat.receivedFrameWidth)
        json.addNullable("video_rtt", videoStat.rtt)
        json.addNullable("video_sent_frame_height", videoStat.sentFrameHeight)
        json.addNullable("video_sent_frame_width", videoStat.sentFrameWidth)
        json.addNullable("video_total_decode_time", videoStat.totalDecodeTime)
        json.addNullable("video_total_frames_duration", videoStat.totalFramesDuration)
        json.addNullable("video_total_freezes_duration", videoStat.totalFreezesDuration)
        json.addNullable("video_total_inter_frame_delay", videoStat.totalInterFrameDelay)
        json.addNullable("video_source_frames_per_second", videoStat.videoSourceFramesPerSecond)
        json.addNullable("video_source_height", videoStat.videoSourceHeight)
        json.addNullable("video_source_width", videoStat.videoSourceWidth)
        return json
    }

    /**
     * commonStat is replaced outright while audio and video are merged; a null videoStat leaves
     * the video figures as they were.
     */
    internal fun update(commonStat: CommonStat, audioStat: AudioStat, videoStat: VideoStat?) {
        this.commonStat = commonStat
        this.audioStat.merge(audioStat)
        videoStat?.let { this.videoStat.merge(it) }
    }
}
