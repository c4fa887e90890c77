/*
 * The three clients are lateinit, and the sequence manager's listener is wired in init, so init
 * must run before anything else. An acknowledged request settles by removing its pendingAcks
 * entry. A reply, the timeout, a send failure and destroy all try that removal, so the first of
 * them claims the callback and the rest find nothing. Sequential pushes are held in
 * SequenceManager, which hands them back to dispatchPush. Other pushes go straight there.
 */
package com.sendbird.calls.internal.client

import com.sendbird.calls.SendBirdError
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.internal.command.ApiRequest
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.DirectCallSnapshotCommand
import com.sendbird.calls.internal.command.ErrorResponse
import com.sendbird.calls.internal.command.InternalCommand
import com.sendbird.calls.internal.command.PushCommand
import com.sendbird.calls.internal.command.Request
import com.sendbird.calls.internal.command.Sequential
import com.sendbird.calls.internal.command.WebSocketConnectedCommand
import com.sendbird.calls.internal.command.WebSocketRequest
import com.sendbird.calls.internal.command.WebSocketResponse
import com.sendbird.calls.internal.command.directcall.CommandListRequest
import com.sendbird.calls.internal.command.directcall.CommandListResponse
import com.sendbird.calls.internal.command.directcall.DeclineResponse
import com.sendbird.calls.internal.command.directcall.OtherDeviceDeclinedPushCommand
import com.sendbird.calls.internal.util.Logger
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Sends each request the way it can go: WebSocket requests over the socket (connecting it on
 * demand, or by REST in API-only mode), the others by REST. An acknowledged WebSocket request
 * waits for the reply with its request id, or times out. Pushes from the socket, FCM or a webhook
 * go to the event receiver, ordered when sequential; after each (re)connect it retrieves what the
 * ongoing calls missed.
 */
internal class CommandRouter : CommandSender, WebSocketClient.WebSocketEventListener {
    private lateinit var apiClient: ApiClient
    private lateinit var webSocketClient: WebSocketClient
    private lateinit var eventReceiver: EventReceiver
    private val sequenceManager = SequenceManager()
    /**
     * Ack callbacks keyed by request id. The map is concurrent because the timer thread and the
     * threads that deliver replies both reach it.
     */
    private val pendingAcks = ConcurrentHashMap<String, (Command?, SendBirdException?) -> Unit>()
    /**
     * Copy-on-write, so callbacks can be added while runWaitingForSocket walks the list.
     */
    private val waitingForSocket = CopyOnWriteArrayList<() -> Unit>()
    private val ackTimer = Timer("CommandRouter", true)
    @Volatile
    private var isApiOnlyMode = false

    fun init(apiClient: ApiClient, webSocketClient: WebSocketClient, eventReceiver: EventReceiver) {
        this.apiClient = apiClient
        this.webSocketClient = webSocketClient
        this.eventReceiver = eventReceiver
        webSocketClient.webSocketEventListener = this
        // Ordered commands that SequenceManager releases come back here, to dispatchPush.
        sequenceManager.listener = { dispatchPush(it as Command) }
    }

    override fun send(command: Request, callback: ((Command?, SendBirdException?) -> Unit)?) {
        Logger.v("[CommandRouter] send(${command.javaClass.simpleName})")
        when {
            // A request that is both a WebSocketRequest and an ApiRequest normally goes over the
            // socket, but goes by REST once API-only mode is on. A WebSocketRequest that is not an
            // ApiRequest stays on the socket in either mode.
            command is WebSocketRequest && !(isApiOnlyMode && command is ApiRequest) -> sendOverWebSocket(command, callback)
            command is ApiRequest -> apiClient.send(command, callback)
            else -> callback?.invoke(null, SendBirdException.getSendBirdException("Request"))
        }
    }

    private fun sendOverWebSocket(request: WebSocketRequest, callback: ((Command?, SendBirdException?) -> Unit)?) {
        // This is checked before connecting, so a client with no token never opens the socket.
        if (webSocketClient.sessionToken == null) {
            callback?.invoke(null, SendBirdException.getSendBirdException(SendBirdError.USER_NOT_AUTHENTICATED))
            return
        }
        connectWebSocket {
            if (request.isAckRequired) {
                // An empty callback is stored when none is given, so the entry still exists for a
                // reply or the timer to claim.
                val onAck = callback ?: { _, _ -> }
                pendingAcks[request.requestId] = onAck
                // After 10 s the timer claims the entry. If a reply already removed it, remove
                // returns null and nothing runs.
                ackTimer.schedule(object : TimerTask() {
                    override fun run() {
                        pendingAcks.remove(request.requestId)?.invoke(null, SendBirdException.getSendBirdException(SendBirdError.ERR_NO_RESPONSE_DUE_TO_TIMEOUT))
                    }
                }, ACK_TIMEOUT_MS)
            }
            var failed = false
            // The lambda sets failed. If it runs before send returns, the no-ack success report
            // below is skipped, so the caller hears only once.
            webSocketClient.send(request) { response, e ->
                failed = true
                pendingAcks.remove(request.requestId)
                callback?.invoke(response, e)
            }
            // A request without an ack counts as done once it is handed to the socket, with a null
            // response.
            if (!request.isAckRequired && !failed) callback?.invoke(null, null)
        }
    }

    /** Runs [callback] once the socket is open or has closed, opening it if need be. */
    fun connectWebSocket(callback: () -> Unit) {
        if (webSocketClient.connectionState == WebSocketClient.ConnectionState.CONNECTED) {
            callback()
            return
        }
        waitingForSocket += callback
        // The queued callback runs on the next onOpened or onClosed, so a failed connect still
        // releases it.
        webSocketClient.connect()
    }

    override fun connectWebSocket() = webSocketClient.connect()

    fun disconnectWebSocket() = webSocketClient.disconnect()

    fun setApiOnlyMode(apiOnly: Boolean) {
        isApiOnlyMode = apiOnly
    }

    override fun onOpened() {
        Logger.v("[CommandRouter] onOpened()")
        runWaitingForSocket()
        // Queued requests go out before the connected signal, which can start a retrieval.
        eventReceiver.dispatchInternalCommand(WebSocketConnectedCommand)
    }

    override fun onClosed() {
        Logger.v("[CommandRouter] onClosed()")
        runWaitingForSocket()
    }

    /** Runs and forgets the callbacks queued until the socket opened or closed. */
    private fun runWaitingForSocket() {
        // Takes a snapshot, then removes exactly those entries. A callback queued while these run
        // waits for the next open or close instead of being lost.
        waitingForSocket.toList().also { waitingForSocket.removeAll(it) }.forEach { it() }
    }

    override fun onCommandReceived(command: Command) {
        if (command is WebSocketResponse) {
            val onAck = pendingAcks.remove(command.requestId)
            when {
                // The error reply is passed along with an exception built from its code and
                // message.
                onAck != null && command is ErrorResponse ->
                    onAck(command, SendBirdException.getSendBirdExceptionWithMessage(command.code, command.message))
                onAck != null -> onAck(command, null)
                // Another device of this user declined the call this device rings for.
                command is DeclineResponse -> eventReceiver.dispatchInternalCommand(OtherDeviceDeclinedPushCommand(command))
                else -> Logger.v("[CommandRouter] unrequested response ${command.javaClass.simpleName}")
            }
            return
        }
        if (command is Sequential) sequenceManager.insert(command) else dispatchPush(command)
    }

    /**
     * PushCommand is tested first, so a command that is both a push and internal goes to
     * onPushCommandReceived.
     */
    private fun dispatchPush(command: Command) = when (command) {
        is PushCommand -> eventReceiver.onPushCommandReceived(command)
        is InternalCommand -> eventReceiver.dispatchInternalCommand(command)
        else -> eventReceiver.dispatch(command)
    }

    /**
     * FCM and webhook pushes share the socket path, so they also get ordering and reply matching.
     */
    override fun onPushMessageReceived(command: Command) = onCommandReceived(command)

    /** Asks the server for the commands the calls [commands] (their ids) missed, and replays them. */
    override fun retrieveCommands(commands: List<*>) {
        // Entries that are not strings are dropped. For example, ["c1", 5, "c2"] asks for c1 and
        // c2, and a list with no strings sends nothing.
        val callIds = commands.filterIsInstance<String>()
        if (callIds.isEmpty()) return
        send(CommandListRequest(callIds)) { response, e ->
            if (e != null || response !is CommandListResponse) {
                Logger.e("[CommandRouter] retrieveCommands() failed: ${e?.message}")
                return@send
            }
            response.commandLists.forEach { commandList ->
                commandList.getCommands().forEach { onCommandReceived(it) }
                eventReceiver.dispatchInternalCommand(DirectCallSnapshotCommand(commandList.callId, commandList.snapshot))
            }
        }
    }

    override fun setSessionToken(sessionToken: String) {
        apiClient.sessionToken = sessionToken
        webSocketClient.sessionToken = sessionToken
    }

    override fun destroy() {
        webSocketClient.disconnect()
        apiClient.sessionToken = ""
        webSocketClient.sessionToken = null
        // Keys are copied, and each entry is removed before its callback is used, so a timer
        // firing meanwhile cannot call it again.
        pendingAcks.keys.toList().forEach { requestId ->
            pendingAcks.remove(requestId)?.invoke(null, SendBirdException.getSendBirdException(SendBirdError.ERR_REQUEST_FAILED_DUE_TO_WEBSOCKET_CONNECTION_LOST))
        }
    }

    private companion object {
        const val ACK_TIMEOUT_MS = 10_000L
    }
}
