/*
 * Asks the signaling channel to remove a call's candidates, without requiring an acknowledgement.
 * Each candidate is serialized with its own toJson().
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.model.Candidate
import com.sendbird.calls.shadow.com.google.gson.JsonArray
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class RemoveCandidatesRequest(
    private val callId: String,
    private val candidates: List<Candidate>,
    peerConnectionId: String? = null
) : SignalingRequest(Constants.TYPE_REMOVE_CANDIDATE, peerConnectionId) {
    override val isAckRequired: Boolean
        get() = false
    override val dataObject: JsonObject
        get() = JsonObject().apply {
            addProperty("call_id", callId)
            // Unlike OfferRequest, this uses plain addProperty. A null peer connection id is
            // therefore stored in the object as a JSON null instead of being skipped.
            addProperty("peer_connection_id", peerConnectionId)
            add("candidates", JsonArray().apply {
                candidates.forEach {
                    add(it.toJson())
                }
            })
        }
}
