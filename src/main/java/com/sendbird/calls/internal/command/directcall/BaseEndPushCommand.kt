/*
 * Base for push commands that announce a call's end. Gson fills ended_call and sequence_number
 * from the pushed JSON, and each subclass names its DirectCallEndResult.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.DirectCallEndResult
import com.sendbird.calls.DirectCallLog
import com.sendbird.calls.internal.command.DirectCallPushCommand
import com.sendbird.calls.internal.command.Sequential
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

internal abstract class BaseEndPushCommand(
    command: String,
    type: String,
) : DirectCallPushCommand(command, type), Sequential {

    @SerializedName("ended_call")
    val endedCallLog: DirectCallLog? = null

    /**
     * The default of -1 stays when the pushed JSON has no sequence_number.
     */
    @SerializedName("sequence_number")
    override val sequenceNumber: Int = -1

    /**
     * The Sequential identifier is the callId inherited from DirectCallPushCommand.
     */
    override val identifier: String?
        get() = callId

    abstract val endResult: DirectCallEndResult
}
