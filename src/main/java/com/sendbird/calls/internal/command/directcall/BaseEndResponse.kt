/*
 * Response counterpart of the end requests. Gson fills call_id, ended_call and sequence_number
 * from the reply, and subclasses supply the DirectCallEndResult.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.DirectCallEndResult
import com.sendbird.calls.DirectCallLog
import com.sendbird.calls.internal.command.DirectCallResponse
import com.sendbird.calls.internal.command.Sequential
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

internal abstract class BaseEndResponse(
    command: String,
    type: String,
) : DirectCallResponse(command, type), Sequential {

    @SerializedName("ended_call")
    val endedCallLog: DirectCallLog? = null

    /**
     * The empty-string default stays if the reply omits call_id, so identifier is then "" rather
     * than null.
     */
    @SerializedName("call_id")
    val callId: String = ""

    /**
     * -1 remains when the reply carries no sequence number.
     */
    @SerializedName("sequence_number")
    override val sequenceNumber: Int = -1

    override val identifier: String?
        get() = callId

    abstract val endResult: DirectCallEndResult
}
