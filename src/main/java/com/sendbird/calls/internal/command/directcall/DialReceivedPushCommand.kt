package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.command.DirectCallPushCommand

/** The callee's device got the dial. */
internal class DialReceivedPushCommand : DirectCallPushCommand(Constants.CALL, Constants.TYPE_DIAL_RCV)
