/*
 * Sets up and coordinates the calling client: each init builds a fresh transport (WebSocket
 * client, event receiver and dispatcher, command sender) plus the direct-call and room managers,
 * and public entry points are routed into them. A single EventDispatcher feeds incoming events to
 * both managers, and both are registered as liveness delegates of the WebSocket client. The
 * signed-in user held in _currentUser gates dialing, push-token commands and deauthentication, and
 * deauthenticate clears it. Push and webhook payloads are parsed here into direct-call commands
 * and handed to the command sender as received messages. Every lateinit field is assigned by init,
 * so it must run before any other member is used.
 */
package com.sendbird.calls.internal

import android.content.Context
import com.sendbird.calls.AuthenticateParams
import com.sendbird.calls.CallOptions
import com.sendbird.calls.DialParams
import com.sendbird.calls.DirectCall
import com.sendbird.calls.DirectCallLogListQuery
import com.sendbird.calls.Room
import com.sendbird.calls.RoomListQuery
import com.sendbird.calls.RoomParams
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.User
import com.sendbird.calls.handler.AuthenticateHandler
import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.handler.CustomItemsHandler
import com.sendbird.calls.handler.DialHandler
import com.sendbird.calls.handler.RecordingListener
import com.sendbird.calls.handler.RoomHandler
import com.sendbird.calls.handler.SendBirdCallListener
import com.sendbird.calls.internal.client.ApiClient
import com.sendbird.calls.internal.client.CommandRouter
import com.sendbird.calls.internal.client.CommandSender
import com.sendbird.calls.internal.client.EventDispatcher
import com.sendbird.calls.internal.client.EventReceiver
import com.sendbird.calls.internal.client.WebSocketClient
import com.sendbird.calls.internal.command.AuthenticateRequest
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.RegisterPushTokenRequest
import com.sendbird.calls.internal.command.UnregisterAllPushTokensRequest
import com.sendbird.calls.internal.command.UnregisterPushTokenRequest
import com.sendbird.calls.internal.command.directcall.CancelPushCommand
import com.sendbird.calls.internal.command.directcall.DeleteCustomItemsRequest
import com.sendbird.calls.internal.command.directcall.UpdateCustomItemsRequest
import com.sendbird.calls.internal.directcall.CallManager
import com.sendbird.calls.internal.room.RoomManager
import com.sendbird.calls.internal.util.LogCollector
import com.sendbird.calls.internal.util.Logger
import com.sendbird.calls.shadow.com.google.gson.JsonObject
import com.sendbird.calls.shadow.com.google.gson.JsonParser
import java.util.UUID

/**
 * Implements UserContainer by exposing _currentUser through getCurrentUser.
 */
class SendBirdCallMain : UserContainer {

    /**
     * Delegates to the two-argument constructor, which already runs init with a default
     * CommandRouter, then runs init again with the given sender, so clientId, transport and
     * managers are all rebuilt around that sender.
     */
    internal constructor(context: Context, appId: String, commandSender: CommandSender) : this(context, appId) {
        init(context, getApiHost(appId), getWsHost(appId), commandSender)
    }

    /**
     * context and appId must be assigned here because context is a val; init then derives the
     * hosts from appId and builds everything else.
     */
    internal constructor(context: Context, appId: String) {
        this.context = context
        this.appId = appId
        init(context, appId)
    }

    /**
     * Reassigned by init(context, appId), so a later init() rebuilds with the most recent app id.
     */
    private var appId: String
    /**
     * A new random UUID on every init; it identifies this client to the API and WebSocket clients
     * and is compared with a push's client_id in handleFirebaseMessageData.
     */
    private lateinit var clientId: String

    private val context: Context

    /**
     * Any read before init throws UninitializedPropertyAccessException.
     */
    internal lateinit var commandSender: CommandSender
    internal lateinit var callManager: CallManager
        private set
    private lateinit var roomManager: RoomManager
    private lateinit var eventReceiver: EventReceiver
    private lateinit var logCollector: LogCollector

    /**
     * Re-runs the whole setup with the stored context and appId; authenticate uses it after
     * tearing down a previous user's session.
     */
    internal fun init() {
        init(context, appId)
    }

    internal fun init(context: Context, appId: String) {
        this.appId = appId
        init(context, getApiHost(appId), getWsHost(appId))
    }

    private fun init(
        context: Context,
        apiHost: String,
        wsHost: String,
        commandSender: CommandSender = CommandRouter()
    ) {
        Logger.v("[SendBirdCallMain] init(context: $context, apiHost: $apiHost, wsHost: $wsHost, commandSender: $commandSender)")
        // Because each init draws a new id, a push addressed with receiver_type "client" to an id
        // from an earlier init no longer matches this instance.
        this.clientId = UUID.randomUUID().toString()
        val eventDispatcher = EventDispatcher()
        this.eventReceiver = EventReceiver(context, eventDispatcher)

        val webSocketClient = WebSocketClient(wsHost, clientId)
        // Only a CommandRouter is wired to an ApiClient, the WebSocket client and the event
        // receiver; any other sender is used as is, although a WebSocket client is still created
        // and the managers are still registered with it.
        if (commandSender is CommandRouter) {
            val apiClient = ApiClient(apiHost, clientId)
            commandSender.init(apiClient, webSocketClient, eventReceiver)
        }
        this.commandSender = commandSender

        // The managers are created after commandSender is assigned because each is given
        // this.commandSender; their event listeners go on the same dispatcher the receiver uses.
        this.callManager = CallManager(context, this.commandSender)
        eventDispatcher.listen(callManager.eventListener)
        webSocketClient.addAliveDelegate(callManager)
        this.roomManager = RoomManager(context, this.commandSender)
        eventDispatcher.listen(roomManager.getEventListener())
        webSocketClient.addAliveDelegate(roomManager)

        this.logCollector = LogCollector(this.commandSender)
    }


    /**
     * Get, create call
     */
    internal fun getCachedRoomById(roomId: String): Room? {
        Logger.v("[SendBirdCallMain] getCachedRoomById(roomId: $roomId)")
        return roomManager.getCachedRoomById(roomId)
    }

    internal fun fetchRoomById(roomId: String, handler: RoomHandler?) {
        Logger.v("[SendBirdCallMain] fetchRoomById(roomId: $roomId)")
        roomManager.fetchRoomById(roomId, handler)
    }

    internal fun createRoom(params: RoomParams, handler: RoomHandler?) {
        Logger.v("[SendBirdCallMain] createRoom(params: $params)")
        roomManager.createRoom(params, handler)
    }

    internal fun createRoomListQuery(params: RoomListQuery.Params): RoomListQuery {
        Logger.v("[SendBirdCallMain] createRoomListQuery(params: $params)")
        return RoomListQuery.createRoomListQuery(params, commandSender, roomManager)
    }

    internal fun getCall(callId: String?): DirectCall? {
        Logger.v("[SendBirdCallMain] getCall(callId: $callId)")
        return callManager.getCall(callId)
    }

    /**
     * Reads _currentUser once into a local, so the checks and the dial see the same user even if
     * it is cleared concurrently. With no user it reports DialFailureOther, and dialing oneself
     * (calleeId equal to userId) reports DialFailure; both return null and post the result through
     * runOnThreadOption.
     */
    internal fun dial(params: DialParams, handler: DialHandler?): DirectCall? {
        val currentUser = _currentUser
        return if (currentUser == null) {
            SendBirdCall.runOnThreadOption(DialFailureOther(handler))
            null
        } else if (params.calleeId == currentUser.userId) {
            SendBirdCall.runOnThreadOption(DialFailure(handler))
            null
        } else {
            callManager.dial(currentUser, params, handler)
        }
    }

    internal fun dial(
        calleeId: String,
        isVideoCall: Boolean,
        callOptions: CallOptions?,
        handler: DialHandler?
    ): DirectCall? {
        // A null callOptions is replaced by a default CallOptions before building DialParams.
        return dial(
            DialParams(calleeId)
                .setVideoCall(isVideoCall)
                .setCallOptions(callOptions ?: CallOptions()),
            handler
        )
    }

    internal val ongoingCalls: List<DirectCall>
        get() {
            Logger.v("[SendBirdMain] getOngoingCalls() ${callManager.getOngoingCalls().map { it.callId }}}")
            return callManager.getOngoingCalls()
        }

    internal val ongoingCallCount: Int
        get() {
            val count = callManager.getOngoingCallCount()
            Logger.v("[SendBirdMain] getOngoingCallCount() => $count")
            return count
        }

    /**
     * Get, add, remove listener
     */
    internal fun addListener(identifier: String, listener: SendBirdCallListener) {
        // An empty identifier is ignored silently, and removeListener returns null for it without
        // touching the manager.
        if (identifier.isNotEmpty()) {
            callManager.addSendBirdCallListener(identifier, listener)
        }
    }

    internal fun removeListener(identifier: String): SendBirdCallListener? {
        return if (identifier.isEmpty()) null else callManager.removeSendBirdCallListener(identifier)
    }

    internal fun removeAllListener() {
        callManager.removeAllSendBirdCallListeners()
    }

    internal fun getSendBirdCallListeners(): MutableMap<String, SendBirdCallListener> {
        return callManager.getSendBirdCallListeners()
    }

    /**
     * Recording listeners are passed straight through, with no empty-identifier check.
     */
    internal fun removeRecordingListener(identifier: String): RecordingListener? {
        return callManager.removeRecordingListener(identifier)
    }

    internal fun removeAllRecordingListeners() {
        callManager.removeAllRecordingListeners()
    }

    internal fun addRecordingListener(identifier: String, listener: RecordingListener) {
        callManager.addRecordingListener(identifier, listener)
    }

    /**
     * Authenticate, deauthenticate
     */
    internal fun authenticate(
        appId: String,
        params: AuthenticateParams,
        handler: AuthenticateHandler?
    ) {
        // Validation runs in order, app id then user id; each failure reports through the handler
        // and stops. If the same user is already signed in, success is reported with no request
        // sent.
        Logger.v("[SendBirdCallMain] authenticate(appId: $appId)")

        if (appId.isEmpty()) {
            SendBirdCall.runOnThreadOption(AuthenticateAppIdMissing(handler))
            return
        }

        if (params.userId.isEmpty()) {
            SendBirdCall.runOnThreadOption(AuthenticateUserIdMissing(handler))
            return
        }

        // Wrapped in a Runnable so the same request can be sent either immediately or after
        // deauthenticate completes.
        val doAuthenticate = Runnable {
            val command = AuthenticateRequest(appId, params.userId, params.accessToken)
            commandSender.send(command, AuthenticateResponseHandler(this, handler))
        }

        if (_currentUser != null) {
            if (params.userId != _currentUser?.userId) {
                // A different user is signing in: drop the current session and start over
                deauthenticate { e ->
                    init()
                    // init() runs first so that the request goes through a newly built command
                    // sender, since deauthenticate destroyed the previous one.
                    doAuthenticate.run()
                }
            } else {
                SendBirdCall.runOnThreadOption(AuthenticateSuccess(handler, this))
            }
        } else {
            doAuthenticate.run()
        }
    }

    internal fun deauthenticate(
        handler: CompletionHandler?
    ) {
        // Runs on a new maximum-priority thread: it ends all calls, destroys the command sender,
        // clears the user, and only then reports null to the handler as success.
        val deauthenticateTask = Thread {
            callManager.endAllCalls()
            commandSender.destroy()
            _currentUser = null

            SendBirdCall.runOnThreadOption { handler?.onResult(null) }
        }.apply {
            priority = Thread.MAX_PRIORITY
        }
        deauthenticateTask.start()
    }

    internal fun deauthenticate(
        pushToken: String?,
        handler: CompletionHandler?
    ) {
        // With no signed-in user, it reports DeauthenticateFailure and does nothing else.
        if (_currentUser == null) {
            SendBirdCall.runOnThreadOption(DeauthenticateFailure(handler))
            return
        }

        // With a token, that token is unregistered first; deauthentication happens only if that
        // succeeds, and otherwise the error is passed to the handler and the user stays signed in.
        if (pushToken.isNullOrEmpty()) {
            deauthenticate(handler)
        } else {
            unregisterPushToken(pushToken) {
                if (it == null) {
                    deauthenticate(handler)
                } else {
                    SendBirdCall.runOnThreadOption { handler?.onResult(it) }
                }
            }
        }
    }

    internal fun registerPushToken(
        token: String?,
        unique: Boolean,
        handler: CompletionHandler?
    ) {
        // A null token reports RegisterPushTokenMissing; a signed-in user is then required,
        // otherwise RegisterPushTokenFailure is reported.
        if (token == null) {
            SendBirdCall.runOnThreadOption(RegisterPushTokenMissing(handler))
            return
        }

        val currentUser = _currentUser
        if (currentUser != null) {
            val command =
                RegisterPushTokenRequest(currentUser.userId, token, unique)
            commandSender.send(command, RegisterPushTokenCallback(handler))
        } else {
            SendBirdCall.runOnThreadOption(RegisterPushTokenFailure(handler))
        }
    }

    internal fun unregisterPushToken(
        token: String?,
        handler: CompletionHandler?
    ) {
        // With a null token, the error is delivered only when a handler is given; with no handler,
        // nothing happens.
        if (token == null) {
            handler?.let {
                SendBirdCall.runOnThreadOption {
                    handler.onResult(SendBirdException.getSendBirdException("Push Token"))
                }
            }
            return
        }

        val currentUser = _currentUser
        if (currentUser != null) {
            val command =
                UnregisterPushTokenRequest(currentUser.userId, token)
            commandSender.send(command, UnregisterPushTokenCallback(handler))
        } else {
            SendBirdCall.runOnThreadOption(UnregisterPushTokenFailure(handler))
        }
    }

    internal fun unregisterAllPushTokens(handler: CompletionHandler?) {
        val currentUser = _currentUser
        if (currentUser != null) {
            val command =
                UnregisterAllPushTokensRequest(currentUser.userId)
            commandSender.send(command, UnregisterAllPushTokensCallback(handler))
        } else {
            SendBirdCall.runOnThreadOption(UnregisterAllPushTokensFailure(handler))
        }
    }

    /**
     * Shared state behind getCurrentUser. It is read by dial, authenticate and the push-token
     * methods, and set to null by deauthenticate.
     */
    internal var _currentUser: User? = null
    override fun getCurrentUser(): User? {
        return _currentUser
    }

    /**
     *  Custom items
     */
    internal fun updateCustomItems(callId: String, customItems: Map<String, String>, handler: CustomItemsHandler?) {
        // A call known to callManager handles the update itself; otherwise a request is sent by
        // call id alone, so calls that are not cached can still be changed.
        val call = callManager.getCall(callId)
        if (call != null) {
            call.updateCustomItems(customItems, handler)
        } else {
            val command = UpdateCustomItemsRequest(callId, customItems)
            commandSender.send(command, SendBirdCallMainUpdateCustomItemsClosure1x1(handler))
        }
    }

    internal fun deleteCustomItems(callId: String, keys: Set<String>?, handler: CustomItemsHandler?) {
        val call = callManager.getCall(callId)
        if (call != null) {
            call.deleteCustomItems(keys, handler)
        } else {
            val command = DeleteCustomItemsRequest(callId, keys)
            commandSender.send(command, DeleteCustomItemsCallback(handler))
        }
    }

    internal fun deleteAllCustomItems(callId: String, handler: CustomItemsHandler?) {
        // Passes null keys through deleteCustomItems to either the cached call or
        // DeleteCustomItemsRequest.
        deleteCustomItems(callId, null, handler)
    }

    /**
     *  Direct call log
     */
    internal fun createDirectCallLogListQuery(params: DirectCallLogListQuery.Params?): DirectCallLogListQuery {
        // Null params are replaced by a default Params.
        return DirectCallLogListQuery.createDirectCallLogListQuery(
            commandSender,
            params ?: DirectCallLogListQuery.Params(),
            this
        )
    }

    /**
     * handle foreground/background push
     */
    internal fun handleFirebaseMessageData(data: Map<String, Any>): Boolean {
        // Returns false when the map has no "sendbird_call" entry or its value is null.
        val type = data["sendbird_call"] as String? ?: return false
        var command: JsonObject? = null
        var senderClientId = ""
        var receiverType = ""
        try {
            val jobject = JsonParser.parseString(type).asJsonObject
            if (jobject.has("command")) {
                command = jobject.get("command").asJsonObject
            }
            if (jobject.has("client_id")) {
                senderClientId = jobject.get("client_id").asString
            }
            if (jobject.has("receiver_type")) {
                receiverType = jobject.get("receiver_type").asString
            }
            // Decide whether this push is addressed to this client
            val isValid = when (receiverType) {
                "user" -> true
                "client" -> clientId == senderClientId
                "sibling" -> clientId != senderClientId
                else -> false
            }
            // Which pushes pass depends on receiver_type: "user" always passes, "client" passes
            // only when client_id equals this clientId, "sibling" passes only when it differs, and
            // a missing or other value never passes. For example, receiver_type "sibling" with
            // this client's own id passes nothing on, yet the method still returns true. It
            // returns false only when an accepted command cannot be parsed; exceptions are printed
            // and the method falls through to true.
            if (isValid && command != null) {
                val pushCommand = CommandFactory.parseDirectCallPushCommand(command)
                if (pushCommand == null) {
                    Logger.e("[SendBirdCallMain] failed to parse FCM command.")
                    return false
                }
                commandSender.onPushMessageReceived(pushCommand)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * handle webhook command
     */
    internal fun handleWebhookCommand(command: String): Boolean {
        try {
            // Expects a JSON object whose "sendbird_call" member is the command object; without
            // that member, nothing is dispatched and true is returned.
            val jobject = JsonParser.parseString(command).asJsonObject
            if (jobject.has("sendbird_call")) {
                val commandObject = jobject["sendbird_call"].asJsonObject
                val pushCommand = CommandFactory.parseDirectCallPushCommand(commandObject)
                if (pushCommand == null) {
                    Logger.e("[SendBirdCallMain] failed to parse webhook command.")
                    return false
                }
                commandSender.onPushMessageReceived(pushCommand)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return true
    }

    internal fun getSoundManager(): SoundManager {
        return callManager.getSoundManager()
    }

    internal fun simulateReceivingCancelPushCommand(cancelPushCommand: CancelPushCommand) {
        // Feeds the command straight into the event receiver, skipping the transport, so listeners
        // react as if it had arrived.
        eventReceiver.dispatch(cancelPushCommand)
    }

    internal fun clearAllCalls() {
        callManager.clearAllCalls()
    }

    /**
     * The cast throws ClassCastException when the constructor was given a sender that is not a
     * CommandRouter; the same holds for the two methods below.
     */
    internal fun connectWebSocket(callback: () -> Unit) {
        (commandSender as CommandRouter).connectWebSocket(callback)
    }

    internal fun disconnectWebSocket() {
        (commandSender as CommandRouter).disconnectWebSocket()
    }

    internal fun setApiOnlyMode(apiOnly: Boolean) {
        (commandSender as CommandRouter).setApiOnlyMode(apiOnly)
    }

    companion object {
        /**
         * Read only when init computes the hosts, so a change takes effect on the next init.
         */
        internal var server = Server.PRODUCTION

        /** Points the SDK at another calls backend (http://host:port), e.g. a stand-in on this machine. */
        internal const val CALLS_URL_PROPERTY = "sendbird.calls.url"
    }

    internal enum class Server {
        DEV,
        STAGING,
        PRODUCTION
    }

    private fun getApiHost(appId: String): String {
        // When the system property is set, it overrides server for the API host, with trailing
        // slashes removed.
        System.getProperty(CALLS_URL_PROPERTY)?.let { return it.trimEnd('/') }
        return when (server) {
            Server.DEV -> "https://api-${appId}.calls-dev.sendbirdtest.com"
            Server.STAGING -> "https://api-${appId}.calls-stg.sendbirdtest.com"
            else -> "https://api-${appId}.calls.sendbird.com"
        }
    }

    private fun getWsHost(appId: String): String {
        // The property's scheme is rewritten by replacing the first "http": a value beginning
        // "https" becomes "wss" and one beginning "http" becomes "ws". The trailing slashes are
        // trimmed first.
        System.getProperty(CALLS_URL_PROPERTY)?.let { return it.trimEnd('/').replaceFirst("http", "ws") }
        return when (server) {
            Server.DEV -> "wss://ws-${appId}.calls-dev.sendbirdtest.com"
            Server.STAGING -> "wss://ws-${appId}.calls-stg.sendbirdtest.com"
            else -> "wss://ws-${appId}.calls.sendbird.com"
        }
    }
}
