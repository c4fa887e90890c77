/*
 * Reports a recording's status for a call on the COMM channel rather than the call channel,
 * without requiring an acknowledgement.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.RecordingOptions
import com.sendbird.calls.RecordingStatus
import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.command.DirectCallRequest
import com.sendbird.calls.shadow.com.google.gson.JsonObject

internal class RecordingStatusRequest(
    private val callId: String,
    private val recordingId: String,
    private val recordingType: RecordingOptions.RecordingType,
    private val recordingStatus: RecordingStatus
) : DirectCallRequest(Constants.COMM, Constants.TYPE_RECORDING) {
    override val isAckRequired: Boolean = false
    override val dataObject: JsonObject
        get() = JsonObject().apply {
            addProperty("call_id", callId)
            addProperty("recording_id", recordingId)
            // Both enums are sent through toString(), so the values on the wire follow that
            // output. Changing a constant's string form changes what the server receives.
            addProperty("recording_type", recordingType.toString())
            addProperty("recording_status", recordingStatus.toString())
        }
}
