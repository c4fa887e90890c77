package com.sendbird.calls.internal.command

import com.sendbird.calls.User
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

/**
 * A message of the calls protocol: a request the SDK sends, a response to one, a push from the
 * server, or a command the SDK makes for itself.
 */
internal interface Command

/**
 * The common type of everything CommandRouter.send accepts.
 */
internal interface Request : Command

/** A request sent over REST. For GET, [payload] is the query string. */
internal interface ApiRequest : Request {
    enum class HttpRequestMethod { GET, POST, PUT, DELETE }

    val url: String
    val method: HttpRequestMethod
    val payload: String
    val isSessionTokenRequired: Boolean
    /**
     * Defaults to null; only a request that overrides it carries a short-lived token.
     */
    val shortLivedToken: String?
        get() = null
}

/**
 * The short name for the nested enum within this package.
 */
internal typealias HttpRequestMethod = ApiRequest.HttpRequestMethod

/** A request sent over the WebSocket; an acknowledged one waits for the reply with its id. */
internal interface WebSocketRequest : Request {
    val requestId: String
    val payload: String
    /**
     * Defaults to false, so a request completes once sent unless it overrides this.
     */
    val isAckRequired: Boolean
        get() = false
}

/** A request whose reply is read into [responseClass]. */
internal interface Respondable<T> {
    /**
     * Null when the reply has no class to be read into.
     */
    val responseClass: Class<*>?
}

internal interface ResponseCommand : Command

internal interface ApiResponse : ResponseCommand

internal interface WebSocketResponse : ResponseCommand {
    /**
     * Matched against the pending ack with the same id; with no match the reply is unrequested.
     */
    val requestId: String
}

/** A command the server pushes; its id lets a repeated delivery be dropped. */
internal interface PushCommand : Command {
    /**
     * The same message can come over the socket and by push; this id tells the copies apart.
     */
    val messageId: String
}

internal interface FcmPushCommand : PushCommand

internal interface WebSocketPushCommand : PushCommand

internal interface InternalCommand : Command

/** A command ordered per call by [sequenceNumber]; -1 is unordered. */
internal interface Sequential {
    /**
     * Commands with the same identifier are ordered by this number.
     */
    val sequenceNumber: Int
    val identifier: String?
}

internal abstract class RoomRequest : ApiRequest

internal abstract class RoomResponse : ApiResponse

/** A push about a room, routed to the room by [roomId]. */
internal abstract class RoomPushCommand : WebSocketPushCommand {
    /**
     * The room this push belongs to; the key is "room_id" on the wire.
     */
    @SerializedName("room_id")
    val roomId: String = ""

    @SerializedName("message_id")
    override val messageId: String = ""

    @SerializedName("type")
    val type: String = ""
}

/**
 * A command with no fields.
 */
internal class LoginPushCommand : Command

/** The server asks for the SDK's logs at [logLevel]. */
internal class UploadLogsPushCommand(@SerializedName("log_level") val logLevel: String? = null) :
    CommonPushCommand(Constants.UTIL, Constants.TYPE_LOG)

/** The WebSocket (re)connected: signals missed meanwhile can be retrieved. */
internal object WebSocketConnectedCommand : InternalCommand

/**
 * stats_interval is read as Number, so both integer and decimal values fit.
 */
internal class AuthenticateResponse(
    @SerializedName("session_token") val sessionToken: String? = null,
    @SerializedName("user") val currentUser: User? = null,
    @SerializedName("stats_interval") val statsInterval: Number? = null
) : ApiResponse

internal class RegisterPushTokenResponse : ApiResponse

internal class UnregisterPushTokenResponse : ApiResponse

internal class UnregisterAllPushTokensResponse : ApiResponse

internal class StatsLogResponse : ApiResponse

internal class UploadLogsResponse : ApiResponse
