/*
 * Carries the local SDP answer for a call as a SignalingRequest of the ANSWER type, optionally
 * tagged with the peer connection it belongs to.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.util.addNullable
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class AnswerRequest(
    private val callId: String,
    private val sdp: String,
    peerConnectionId: String? = null,
) : SignalingRequest(Constants.TYPE_ANSWER, peerConnectionId) {

    override val isAckRequired: Boolean
        get() = false

    override val dataObject: JsonObject get() {
        return JsonObject().apply {
            addProperty("call_id", callId)
            addProperty("sdp", sdp)
            // Goes through addNullable because the peer connection ID may be null.
            addNullable("peer_connection_id", peerConnectionId)
        }
    }
}
