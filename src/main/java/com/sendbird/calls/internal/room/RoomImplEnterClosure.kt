/*
 * Reports to an optional completion handler that entering a room is still in progress, once
 * invoked; nothing else happens.
 */
package com.sendbird.calls.internal.room

import com.sendbird.calls.SendBirdError
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.CompletionHandler

internal class RoomImplEnterClosure(
    private val handler: CompletionHandler?
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(SendBirdException.getSendBirdException(SendBirdError.ERR_ENTERING_ROOM_STILL_IN_PROGRESS))
    }
}
