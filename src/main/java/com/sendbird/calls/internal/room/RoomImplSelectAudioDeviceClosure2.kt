/*
 * Reports to an optional completion handler that the participant is not in the room, with no other
 * effect.
 */
package com.sendbird.calls.internal.room

import com.sendbird.calls.SendBirdError
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.CompletionHandler

internal class RoomImplSelectAudioDeviceClosure2(
    private val handler: CompletionHandler?
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(SendBirdException.getSendBirdException(SendBirdError.ERR_PARTICIPANT_NOT_IN_ROOM))
    }
}
