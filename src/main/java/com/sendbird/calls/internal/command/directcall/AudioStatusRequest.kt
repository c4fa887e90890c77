/*
 * Reports whether local audio is enabled for a call, sent under the COMM command with the AUDIO
 * type; no acknowledgement is requested.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.command.DirectCallRequest
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class AudioStatusRequest(
    private val callId: String,
    private val isEnabled: Boolean,
) : DirectCallRequest(Constants.COMM, Constants.TYPE_AUDIO) {

    override val isAckRequired: Boolean
        get() = false

    override val dataObject: JsonObject get() {
        return JsonObject().apply {
            addProperty("call_id", callId)
            // The constructor flag is written as a JSON boolean.
            addProperty("is_enabled", isEnabled)
        }
    }
}
