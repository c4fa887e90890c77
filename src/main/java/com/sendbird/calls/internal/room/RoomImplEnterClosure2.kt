/*
 * Reports to an optional completion handler that the participant is already in the room, once
 * invoked; nothing else happens.
 */
package com.sendbird.calls.internal.room

import com.sendbird.calls.SendBirdError
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.CompletionHandler

internal class RoomImplEnterClosure2(
    private val handler: CompletionHandler?
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(SendBirdException.getSendBirdException(SendBirdError.ERR_PARTICIPANT_ALREADY_IN_ROOM))
    }
}
