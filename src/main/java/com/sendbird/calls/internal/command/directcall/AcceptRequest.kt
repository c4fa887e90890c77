/*
 * Builds the signaling message that accepts an incoming direct call, sent under the CALL command
 * with the ACCEPT type. It carries the call ID, whether audio and video are wanted, and the
 * client's capabilities.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.command.DirectCallRequest
import com.sendbird.calls.internal.model.Capability
import com.sendbird.calls.shadow.com.google.gson.JsonArray
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class AcceptRequest(
    private val callId: String,
    private val audioConstraints: Boolean,
    private val videoConstraints: Boolean,
    private val capabilities: List<Capability>,
) : DirectCallRequest(Constants.CALL, Constants.TYPE_ACCEPT) {

    /**
     * An acknowledgement is required, unlike the alive, audio-status and candidate messages, which
     * set this to false.
     */
    override val isAckRequired: Boolean
        get() = true

    override val dataObject: JsonObject get() {
        return JsonObject().apply {
            addProperty("call_id", callId)
            add("constraints", JsonObject().apply {
                addProperty("audio", audioConstraints)
                addProperty("video", videoConstraints)
            })
            add("capabilities", JsonArray().apply {
                // Each capability is sent as its toString value; an empty list gives an empty
                // array, never a missing key.
                capabilities.forEach { add(it.toString()) }
            })
        }
    }
}
