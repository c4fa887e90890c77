/*
 * Holds one ICE candidate's SDP line, m-line index and media id, with Gson names that match the
 * keys toJson writes.
 */
package com.sendbird.calls.internal.model

import com.sendbird.calls.shadow.com.google.gson.JsonObject
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

internal class Candidate internal constructor(
    @SerializedName("sdp") internal val sdp: String,
    @SerializedName("sdp_mline_index") internal val sdpMLineIndex: Int,
    @SerializedName("sdp_mid") internal val sdpMid: String
) {
    internal fun toJson(): JsonObject {
        return JsonObject().apply {
            addProperty("sdp", sdp)
            addProperty("sdp_mline_index", sdpMLineIndex)
            addProperty("sdp_mid", sdpMid)
        }
    }
}
