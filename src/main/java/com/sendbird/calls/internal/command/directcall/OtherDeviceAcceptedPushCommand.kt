/*
 * Push command for a call accepted elsewhere. The secondary constructor sets callId, a property
 * inherited from DirectCallPushCommand.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.command.DirectCallPushCommand

internal class OtherDeviceAcceptedPushCommand() : DirectCallPushCommand(Constants.CALL, Constants.TYPE_OTHER_DEVICE_ACCEPTED) {
    constructor(callId: String): this() {
        this.callId = callId
    }
}
