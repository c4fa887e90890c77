/*
 * Holds the dial acknowledgement as read from JSON: caller, callee, video flag, call id and
 * sequence number. The sequence number is exposed through Sequential, and callId doubles as the
 * identifier.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.DirectCallUser
import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.command.DirectCallResponse
import com.sendbird.calls.internal.command.Sequential
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

internal class DialResponse(
    @SerializedName("caller") internal val caller: DirectCallUser? = null,
    @SerializedName("callee") internal val callee: DirectCallUser? = null
) : DirectCallResponse(Constants.CALL, Constants.TYPE_DIAL_ACK), Sequential {
    @SerializedName("is_video_call") internal var isVideoCall: Boolean = false
        /**
         * Because the setter is private, code outside this class cannot change isVideoCall. It is
         * filled from is_video_call during deserialization.
         */
        private set
    @SerializedName("call_id") internal val callId: String = ""
    @SerializedName("sequence_number") override val sequenceNumber: Int = -1
    override val identifier: String?
        get() = callId
}
