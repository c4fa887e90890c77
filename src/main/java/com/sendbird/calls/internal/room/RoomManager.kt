/*
 * Keeps a cache of rooms keyed by room ID, and creates or fetches rooms through the command
 * sender. Create and fetch responses either build a RoomImpl or refresh the cached one, store it
 * in the map, and deliver the result to the handler on the UI thread. Push commands are routed to
 * the cached room with the matching ID, and the cache also decides whether the socket should stay
 * alive.
 */
package com.sendbird.calls.internal.room

import android.content.Context
import com.sendbird.calls.Room
import com.sendbird.calls.RoomParams
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.handler.RoomHandler
import com.sendbird.calls.internal.client.CommandSender
import com.sendbird.calls.internal.client.WebSocketClient
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.RoomPushCommand
import com.sendbird.calls.internal.command.room.CreateRoomRequest
import com.sendbird.calls.internal.command.room.CreateRoomResponse
import com.sendbird.calls.internal.command.room.GetRoomRequest
import com.sendbird.calls.internal.command.room.GetRoomResponse
import com.sendbird.calls.internal.model.room.RoomObject
import com.sendbird.calls.internal.util.Logger
import java.util.concurrent.ConcurrentHashMap

internal class RoomManager(
    private val context: Context,
    private val commandSender: CommandSender
) : WebSocketClient.AliveDelegate, RoomFetchListener {
    /**
     * Shared by send callbacks, the event listener and direct lookups.
     */
    private val roomMap = ConcurrentHashMap<String, RoomInternal>()

    internal fun createRoom(params: RoomParams, handler: RoomHandler?) {
        commandSender.send(CreateRoomRequest(params))
        { command, error ->
            val run: () -> Unit = if (command is CreateRoomResponse) {
                val room = RoomImpl(context, commandSender, command.room)
                // This semicolon ends the assignment, so the following braces are read as this
                // branch's lambda value rather than as a trailing lambda passed to room.
                roomMap[room.roomId] = room;
                { handler?.onResult(room, null) }
            } else {
                { handler?.onResult(null, error) }
            }
            SendBirdCall.runOnUIThread(run)
        }
    }

    internal fun fetchRoomById(roomId: String, handler: RoomHandler?) {
        commandSender.send(GetRoomRequest(roomId)) { command, error ->
            if (command is GetRoomResponse) {
                // Goes through onRoomFetched, so a room that is already cached is updated in place
                // and the same instance is returned.
                val room = onRoomFetched(command.room)
                SendBirdCall.runOnUIThread { handler?.onResult(room, null) }
            } else {
                SendBirdCall.runOnUIThread { handler?.onResult(null, error) }
            }
        }
    }

    internal fun getCachedRoomById(roomId: String): RoomInternal? {
        return roomMap[roomId]
    }

    /**
     * Commands that are not room pushes are only logged, and pushes for room IDs missing from the
     * cache are dropped.
     */
    internal fun getEventListener(): ((Command) -> Unit) {
        return { command ->
            Logger.v("[RoomManager] onEvent(command: ${command.javaClass.simpleName})")
            if (command is RoomPushCommand) {
                roomMap[command.roomId]?.onEvent(command)
            }
        }
    }

    /**
     * Returns true only if at least one cached room reports being entered. The return inside
     * forEach exits isAlive directly because forEach is inline.
     */
    override fun isAlive(): Boolean {
        if (roomMap.isEmpty()) return false
        roomMap.forEach { (_, room) ->
            if (room.isEntered()) return true
        }
        return false
    }

    override fun onRoomFetched(roomObject: RoomObject): Room {
        val fetchedRoom = roomMap[roomObject.roomId]?.also { it.update(roomObject) }
            ?: RoomImpl(context, commandSender, roomObject).also { roomMap[roomObject.roomId] = it }
        return fetchedRoom
    }
}
