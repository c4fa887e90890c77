/*
 * Receives WebRTC stats reports as an RTCStatsCollectorCallback, turns each one into common, audio
 * and optional video stats, and folds them into the latest CallSummary. It also sends a single
 * ConnectedRequest and periodic StatsLogRequest batches. createNewSummary opens a new summary
 * segment, and the timing and role setters write into the last segment. flush combines every
 * segment into one summary, can send it, and then clears them. Every method is @Synchronized, so
 * the stats callback and call-state updates share one lock, and until createNewSummary has run the
 * per-summary updates do nothing.
 */
package com.sendbird.calls.internal.directcall

import android.content.Context
import com.sendbird.calls.DirectCallUserRole
import com.sendbird.calls.internal.client.CommandSender
import com.sendbird.calls.internal.command.StatsLogRequest
import com.sendbird.calls.internal.command.directcall.CallSummaryRequest
import com.sendbird.calls.internal.command.directcall.ConnectedRequest
import com.sendbird.calls.internal.model.AudioStat
import com.sendbird.calls.internal.model.CommonStat
import com.sendbird.calls.internal.model.VideoStat
import org.webrtc.RTCStatsCollectorCallback
import org.webrtc.RTCStatsReport

internal class StatsManager(
    val context: Context,
    private val commandSender: CommandSender,
    private val statsMeasureInterval: Int,
    private val statsSendingInterval: Int
) : RTCStatsCollectorCallback {
    /**
     * The setter also renames the latest summary, so a segment created before the call id was
     * known still reports it.
     */
    var callId: String? = null
        set(value) {
            val callSummary = callSummaries.lastOrNull()
            callSummary?.callId = value
            field = value
        }
    var callerId: String? = null
    var calleeId: String? = null
    var role: DirectCallUserRole? = null
    var isVideoCall: Boolean? = null
    var isReconnected = false
    /**
     * Baselines passed to the next AudioStat and VideoStat so they can compute per-report deltas.
     */
    var previousAudioStat: AudioStat? = null
    var previousVideoStat: VideoStat? = null

    /**
     * Stats gathered since the last StatsLogRequest; they are merged and cleared when the send
     * threshold is reached.
     */
    private val audioStats = mutableListOf<AudioStat>()
    private val videoStats = mutableListOf<VideoStat>()
    /**
     * Largest report timestamp accepted so far, used to drop reports that arrive out of order.
     */
    private var previousTimestamp: Double = 0.0

    @Synchronized
    fun createNewSummary() {
        // With the baselines cleared, the first report of the new segment is built with no
        // previous stat.
        previousAudioStat = null
        previousVideoStat = null
        callSummaries.add(CallSummary())
    }

    /**
     * Never reset here, so each instance sends at most one ConnectedRequest.
     */
    private var isConnectionSent = false

    private var callSetupStartedTime: Long = 0L
    private var dialTime: Long = 0L
    private var statsCounter = 0

    private val callSummaries = mutableListOf<CallSummary>()

    @Synchronized
    fun flush(shouldSend: Boolean) {
        // Segments are combined with append, so cumulative totals are summed across segments
        // rather than maxed.
        val summary = CallSummary()
        callSummaries.forEach {
            summary.append(it)
        }

        if (shouldSend) {
            commandSender.send(CallSummaryRequest(summary))
        }
        // The segments are cleared even when shouldSend is false, so their data is discarded.
        callSummaries.clear()
    }

    @Synchronized
    fun increaseReconnectionCount() {
        callSummaries.lastOrNull()?.let { it.reconnectionCount++ }
    }

    @Synchronized
    fun setCallSetupStartedTime() {
        callSetupStartedTime = System.currentTimeMillis()
    }

    @Synchronized
    fun setCallSetupFinishedTime() {
        val callSetupTime = System.currentTimeMillis() - callSetupStartedTime
        callSummaries.lastOrNull()?.let {
            it.setupTime = callSetupTime
        }
    }

    @Synchronized
    fun setDialTime() {
        dialTime = System.currentTimeMillis()
    }

    @Synchronized
    fun setPostDialDelay() {
        // If setDialTime was never called, no post-dial delay is recorded.
        if (dialTime == 0L) {
            return
        }

        callSummaries.lastOrNull()?.let {
            it.pdd = System.currentTimeMillis() - dialTime
        }
    }

    @Synchronized
    fun setUserRole(role: DirectCallUserRole) {
        callSummaries.lastOrNull()?.let {
            it.userRole = role
        }
    }

    @Synchronized
    override fun onStatsDelivered(report: RTCStatsReport?) {
        // A report with an equal timestamp is still accepted, and one with a smaller timestamp is
        // dropped, for example 4.9e6 after 5.0e6.
        val timestamp = report?.timestampUs ?: 0.0
        if (previousTimestamp > timestamp) {
            return
        } else {
            previousTimestamp = timestamp
        }

        report?.statsMap?.apply {
            ++statsCounter

            val commonStat = CommonStat(
                context,
                this,
                callId,
                isVideoCall,
                callerId,
                calleeId,
                role
            )

            val audioStat = AudioStat(this@apply, previousAudioStat)
            // Video is measured only when isVideoCall is exactly true, so a null value counts as
            // audio-only.
            val videoStat = if (isVideoCall == true) VideoStat(this, previousVideoStat) else null

            // Each report retries until one carries both transport info and a call id.
            if (!isConnectionSent) {
                val transportInfo = commonStat.transportInfo
                val callId = callId
                if (transportInfo != null && callId != null) {
                    commandSender.send(
                        ConnectedRequest(callId, transportInfo.toIceConnection(), isReconnected)
                    )
                    isConnectionSent = true
                }
            }

            // Saved after the new stats are built, so the next report's deltas are measured
            // against this one.
            previousAudioStat = audioStat
            previousVideoStat = videoStat

            callSummaries.lastOrNull()?.update(commonStat, audioStat, videoStat)

            audioStats.add(audioStat)
            videoStat?.let {
                videoStats.add(it)
            }

            // Example: with a measure interval of 2 and a sending interval of 5, the third report
            // gives 6 >= 5 and sends.
            if (statsCounter * statsMeasureInterval >= statsSendingInterval) {
                statsCounter = 0

                // These empty seeds are filled with merge, which keeps the largest cumulative
                // totals, sums the deltas and weight-averages jitter and RTT.
                val audioStatTemp = AudioStat(mapOf(), null)
                val videoStatTemp = VideoStat(mapOf(), null)
                audioStats.forEach {
                    audioStatTemp.merge(it)
                }
                videoStats.forEach {
                    videoStatTemp.merge(it)
                }

                // Only the current report's common stat is sent, and video is left out when the
                // call is audio-only or no video was collected.
                commandSender.send(
                    StatsLogRequest(
                        commonStat,
                        audioStatTemp,
                        if (isVideoCall == false || videoStats.isEmpty()) null else videoStatTemp
                    )
                )

                audioStats.clear()
                videoStats.clear()
            }
        }
    }
}
