/*
 * Sends one ICE candidate for a call as a SignalingRequest of the CANDIDATE type, with an optional
 * peer connection ID and no acknowledgement.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.model.Candidate
import com.sendbird.calls.internal.util.addNullable
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class CandidateRequest(
    private val callId: String,
    private val candidate: Candidate,
    peerConnectionId: String? = null,
) : SignalingRequest(Constants.TYPE_CANDIDATE, peerConnectionId) {

    override val isAckRequired: Boolean
        get() = false

    override val dataObject: JsonObject get() {
        return JsonObject().apply {
            addProperty("call_id", callId)
            addNullable("peer_connection_id", peerConnectionId)
            // The candidate is nested as the object returned by its own toJson, not flattened into
            // the data object.
            add("candidate", candidate.toJson())
        }
    }
}
