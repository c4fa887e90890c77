/*
 * Sends a call's video on/off state as a COMM message of type TYPE_VIDEO, with call_id and
 * is_enabled in its data object.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.command.DirectCallRequest
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class VideoStatusRequest(private val callId: String, private val isEnabled: Boolean) :
    DirectCallRequest(Constants.COMM, Constants.TYPE_VIDEO) {
    override val isAckRequired = false

    /**
     * The object is built fresh on each read, for example {"call_id":"abc","is_enabled":true}.
     */
    override val dataObject: JsonObject get() {
        return JsonObject().apply {
            addProperty("call_id", callId)
            addProperty("is_enabled", isEnabled)
        }
    }
}
