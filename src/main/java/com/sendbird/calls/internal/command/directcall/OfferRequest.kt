/*
 * Sends an SDP offer on the signaling channel without requiring an acknowledgement.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.util.addNullable
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class OfferRequest(
    private val callId: String,
    private val sdp: String,
    peerConnectionId: String? = null
) : SignalingRequest(Constants.TYPE_OFFER, peerConnectionId) {
    override val isAckRequired: Boolean = false
    override val dataObject: JsonObject
        get() = JsonObject().apply {
            addProperty("call_id", callId)
            addProperty("sdp", sdp)
            // peerConnectionId is inherited from SignalingRequest and defaults to null, so it is
            // added through addNullable rather than addProperty.
            addNullable("peer_connection_id", peerConnectionId)
        }
}
