/*
 * Base for requests that end a call. Each one sends only the call ID and requires an
 * acknowledgement, while subclasses such as cancel, decline and connection-lost supply the
 * command, the type and endResult.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.DirectCallEndResult
import com.sendbird.calls.internal.command.DirectCallRequest
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal abstract class BaseEndRequest(
    command: String,
    type: String,
    private val callId: String,
) : DirectCallRequest(command, type) {

    override val isAckRequired: Boolean
        get() = true

    /**
     * The end result is not sent; dataObject holds only call_id.
     */
    abstract val endResult: DirectCallEndResult
    override val dataObject: JsonObject get() {
        return JsonObject().apply {
            addProperty("call_id", callId)
        }
    }
}
