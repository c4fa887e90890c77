/*
 * Each kind of call end the server pushes maps to a fixed end result. Every class pairs the CALL
 * category with its own type constant and returns one DirectCallEndResult from a getter, so
 * nothing is stored per instance.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.DirectCallEndResult
import com.sendbird.calls.internal.command.Constants

/** The ends the peer or the server pushes, each with its end result. */
internal class CancelPushCommand : BaseEndPushCommand(Constants.CALL, Constants.TYPE_CANCEL) {
    /**
     * A getter with no backing field is not read from the message, so a parsed cancel always
     * reports CANCELED, whatever the payload holds.
     */
    override val endResult get() = DirectCallEndResult.CANCELED
}

internal class EndPushCommand : BaseEndPushCommand(Constants.CALL, Constants.TYPE_END) {
    override val endResult get() = DirectCallEndResult.COMPLETED
}

internal class DeclinePushCommand : BaseEndPushCommand(Constants.CALL, Constants.TYPE_DECLINE) {
    override val endResult get() = DirectCallEndResult.DECLINED
}

internal class NoAnswerPushCommand : BaseEndPushCommand(Constants.CALL, Constants.TYPE_NO_ANSWER) {
    override val endResult get() = DirectCallEndResult.NO_ANSWER
}

internal class TimeoutPushCommand : BaseEndPushCommand(Constants.CALL, Constants.TYPE_TIMEOUT) {
    override val endResult get() = DirectCallEndResult.TIMED_OUT
}

internal class ConnectionLostPushCommand : BaseEndPushCommand(Constants.CALL, Constants.TYPE_CONNECTION_LOST) {
    override val endResult get() = DirectCallEndResult.CONNECTION_LOST
}

internal class UnknownEndPushCommand : BaseEndPushCommand(Constants.CALL, Constants.TYPE_UNKNOWN_END) {
    override val endResult get() = DirectCallEndResult.UNKNOWN
}
