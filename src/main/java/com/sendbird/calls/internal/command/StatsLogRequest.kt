/*
 * Posts one WebRTC statistics record to /v1/sdk/logs under the log group
 * sdk_webrtc_statistics_v1.1, and names StatsLogResponse as the class for the reply.
 */
package com.sendbird.calls.internal.command

import com.sendbird.calls.internal.model.AudioStat
import com.sendbird.calls.internal.model.CommonStat
import com.sendbird.calls.internal.model.VideoStat
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class StatsLogRequest(
    private val commonStat: CommonStat,
    private val audioStat: AudioStat?,
    private val videoStat: VideoStat?
) : ApiRequest, Respondable<StatsLogResponse> {
    override val url: String = "/v1/sdk/logs"
    override val method: HttpRequestMethod = HttpRequestMethod.POST
    override val isSessionTokenRequired: Boolean = true

    //@ Respondable
    override val responseClass get() = StatsLogResponse::class.java

    //@ ApiRequest
    override val payload: String get() {
        // The body is built anew on every read of payload, so it reflects the stat objects' toJson
        // output at that moment.
        val json = JsonObject().also {
            it.addProperty("log_group", "sdk_webrtc_statistics_v1.1")
            // log_data starts from the common stats JSON, and audio and video are added under
            // their keys only when non-null; with a null videoStat, log_data has no video key at
            // all.
            val logData = commonStat.toJson()
            audioStat?.let { stat -> logData.add("audio", stat.toJson()) }
            videoStat?.let { stat -> logData.add("video", stat.toJson()) }
            it.add("log_data", logData)
        }
        return CommandFactory.gson.toJson(json)
    }

    //@ ApiRequest
    override val shortLivedToken get() = super.shortLivedToken
}
