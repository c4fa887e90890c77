/*
 * Handles each alive-timer command result for a room, tracking consecutive failures in a counter
 * shared across calls. A success resets the counter; an invalid-room error deletes the room, other
 * errors below the limit leave the timer running, and every remaining failure stops the timer.
 */
package com.sendbird.calls.internal.room

import com.sendbird.calls.SendBirdError
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.internal.command.Command
import java.util.concurrent.atomic.AtomicReference

internal class RoomImplStartAliveTimerClosure1x1(
    private val retryCounter: AtomicReference<Int?>,
    private val room: RoomImpl
) : (Command?, SendBirdException?) -> Unit {
    override fun invoke(command: Command?, e: SendBirdException?) {
        if (e != null) {
            retryCounter.set((retryCounter.get() ?: 0) + 1)
            if (e.code == SendBirdError.ERR_INVALID_ROOM) {
                room.onRoomDeleted()
            } else if ((e.code == SendBirdError.ERR_INVALID_PARTICIPANT_ID) || (retryCounter.get() ?: 0) >= 8) {
                room.onLocalParticipantExited(true)
            } else {
                // keep the timer running and retry on the next tick
                return
            }
            room.stopAliveTimer()
        } else {
            retryCounter.set(0)
        }
    }
}
