/*
 * These replies have no fields, so parsing one only confirms which kind of reply came. Each is a
 * RoomResponse.
 */
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.internal.command.RoomResponse

/** Replies that carry nothing the SDK reads. */
internal class DeleteEndpointResponse : RoomResponse()

internal class ExitRoomResponse : RoomResponse()

internal class RoomAliveResponse : RoomResponse()

internal class RoomAttachResponse : RoomResponse()

internal class RoomConnectedResponse : RoomResponse()
