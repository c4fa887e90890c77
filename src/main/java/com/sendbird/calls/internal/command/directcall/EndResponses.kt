/*
 * Each acknowledgement of an end request gets a fixed end result. The classes pair the CALL
 * category with their own ACK type and return one DirectCallEndResult from a getter, matching the
 * end pushes one for one.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.DirectCallEndResult
import com.sendbird.calls.internal.command.Constants

/** The acknowledgements of the end requests, each with its end result. */
internal class CancelResponse : BaseEndResponse(Constants.CALL, Constants.TYPE_CANCEL_ACK) {
    override val endResult get() = DirectCallEndResult.CANCELED
}

internal class EndResponse : BaseEndResponse(Constants.CALL, Constants.TYPE_END_ACK) {
    override val endResult get() = DirectCallEndResult.COMPLETED
}

internal class DeclineResponse : BaseEndResponse(Constants.CALL, Constants.TYPE_DECLINE_ACK) {
    /**
     * When no pending request waits for this reply, CommandRouter rewraps it as
     * OtherDeviceDeclinedPushCommand instead of dropping it.
     */
    override val endResult get() = DirectCallEndResult.DECLINED
}

internal class NoAnswerResponse : BaseEndResponse(Constants.CALL, Constants.TYPE_NO_ANSWER_ACK) {
    override val endResult get() = DirectCallEndResult.NO_ANSWER
}

internal class TimeoutResponse : BaseEndResponse(Constants.CALL, Constants.TYPE_TIMEOUT_ACK) {
    override val endResult get() = DirectCallEndResult.TIMED_OUT
}

internal class ConnectionLostResponse : BaseEndResponse(Constants.CALL, Constants.TYPE_CONNECTION_LOST_ACK) {
    override val endResult get() = DirectCallEndResult.CONNECTION_LOST
}

internal class UnknownEndResponse : BaseEndResponse(Constants.CALL, Constants.TYPE_UNKNOWN_END_ACK) {
    override val endResult get() = DirectCallEndResult.UNKNOWN
}
