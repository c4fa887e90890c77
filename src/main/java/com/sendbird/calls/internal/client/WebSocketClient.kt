/*
 * Keeps one OkHttp web socket open to the calls host for a session token, turns incoming text
 * frames into commands for a listener and sends request payloads out. connect() builds the URL and
 * socket, and the OkHttp listener callbacks update connectionState. On a close or failure,
 * handleDisconnection either reconnects after a one-second pause or, once disconnect() has set
 * explicitDisconnect, stops the alive timer. Incoming text is parsed on a single-thread executor,
 * so commands are dispatched one at a time in arrival order, off the socket thread. sessionToken
 * must be set before connect() is called.
 */
package com.sendbird.calls.internal.client

import com.sendbird.calls.BuildConfig
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdError
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.CommandFactory
import com.sendbird.calls.internal.command.ErrorResponse
import com.sendbird.calls.internal.command.LoginPushCommand
import com.sendbird.calls.internal.command.ResponseCommand
import com.sendbird.calls.internal.command.WebSocketRequest
import com.sendbird.calls.internal.util.Logger
import com.sendbird.calls.shadow.okhttp3.OkHttpClient
import com.sendbird.calls.shadow.okhttp3.Request
import com.sendbird.calls.shadow.okhttp3.Response
import com.sendbird.calls.shadow.okhttp3.WebSocket
import com.sendbird.calls.shadow.okhttp3.WebSocketListener
import com.sendbird.calls.shadow.okio.ByteString

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

internal class WebSocketClient(
    private val webSocketHost: String,
    private val clientId: String
) {
    /**
     * onClosed is called only from quit() after an explicit disconnect, never for a drop that
     * leads to a reconnect.
     */
    interface WebSocketEventListener {
        fun onOpened()
        fun onCommandReceived(command: Command)
        fun onClosed()
    }

    /**
     * Polled on each alive-timer tick. If any delegate returns true, the socket is kept open for
     * another period.
     */
    interface AliveDelegate {
        fun isAlive(): Boolean
    }

    enum class ConnectionState {
        CLOSED, CLOSING, CONNECTING, CONNECTED
    }

    internal var webSocketEventListener: WebSocketEventListener? = null
    internal var connectionState: ConnectionState = ConnectionState.CLOSED
    internal var sessionToken: String? = null

    private var webSocket: WebSocket? = null
    /**
     * Set to true by disconnect() and to false by connect(). It decides whether a close triggers a
     * reconnect and whether quit() cancels the socket before closing it.
     */
    private var explicitDisconnect: Boolean = false

    private var internalAliveTimer: Timer? = null
    private val aliveDelegates = mutableListOf<AliveDelegate>()
    private val receiveExecutor = Executors.newSingleThreadExecutor()

    init {
        Logger.v("[WebSocketClient] init(webSocketHost: $webSocketHost, clientId: $clientId)")
    }

    private fun dispatchCommand(command: Command) {
        Logger.v("[WebSocketClient] dispatchCommand(command: ${command.javaClass.simpleName})")
        webSocketEventListener?.onCommandReceived(command)
    }

    private val webSocketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            Logger.v("[WebSocketClient] onOpen().")
            connectionState = ConnectionState.CONNECTED
            webSocketEventListener?.onOpened()
            startInternalPingTimer()
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            Logger.v("[WebSocketClient][$clientId] onMessage(). Received text: \n$text")
            // Parsing runs on receiveExecutor rather than the OkHttp reader thread. Its single
            // thread keeps commands in the order they arrived.
            receiveExecutor.execute { onMessageReceived(text) }
        }

        // Binary frames are only logged and are never dispatched.
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            Logger.v("[WebSocketClient] onMessage(). bytes = $bytes")
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            Logger.v("[WebSocketClient] onClosing(code: $code, reason: $reason)")
            // Callbacks from a socket that has already been replaced are ignored, so they cannot
            // tear down the current connection.
            if (isStale(webSocket)) return
            connectionState = ConnectionState.CLOSING
            handleDisconnection()
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            Logger.v("[WebSocketClient] onClosed(code: $code, reason: $reason)")
            if (isStale(webSocket)) return
            connectionState = ConnectionState.CLOSED
            handleDisconnection()
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Logger.v("[WebSocketClient] onFailure(t: ${t.message})")
            if (isStale(webSocket)) return
            connectionState = ConnectionState.CLOSED
            handleDisconnection()
        }
    }

    /**
     * Returns true only when a different socket is now current. If webSocket is null, for example
     * after quit(), callbacks still count as current. Example: after a reconnect, the old socket's
     * onClosed arrives while webSocket holds the new socket, so it is ignored.
     */
    private fun isStale(socket: WebSocket): Boolean {
        val current = webSocket
        return current != null && current !== socket
    }

    /**
     * Runs on the OkHttp callback thread, and reconnect() blocks that thread for the back-off
     * period.
     */
    private fun handleDisconnection() {
        if (explicitDisconnect.not()) {
            reconnect()
        } else {
            stopInternalPingTimer()
        }
    }

    private fun onMessageReceived(text: String) {
        // Text that cannot be parsed is logged and dropped.
        val command = CommandFactory.parsePushCommand(text) ?: run {
            Logger.e("[WebSocketClient] Failed to parse received text into Command.")
            return
        }
        when (command) {
            is LoginPushCommand -> {}
            else -> dispatchCommand(command)
        }
    }

    /**
     * Cancels the socket first when the drop was not requested. The close attempt with code 1000
     * is logged either way. Clearing webSocket afterwards makes later callbacks from the old
     * socket pass isStale, so they are not treated as stale.
     */
    @Synchronized
    private fun quit() {
        Logger.v("[WebSocketClient] quit() explicitDisconnect: $explicitDisconnect")
        if (explicitDisconnect.not()) {
            webSocket?.cancel()
        }

        try {
            val isClosedGracefully = webSocket?.close(NORMAL_CLOSURE_STATUS, "")
            Logger.v("[WebSocketClient] isClosedGracefully: $isClosedGracefully")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        connectionState = ConnectionState.CLOSED
        webSocket = null

        if (explicitDisconnect) {
            webSocketEventListener?.onClosed()
        }
    }

    /**
     * explicitDisconnect is checked again after the sleep because disconnect() may have been
     * called meanwhile. Otherwise connect() proceeds, since quit() left the state CLOSED.
     */
    private fun reconnect() {
        quit()

        try {
            // Back off before reconnecting
            Thread.sleep(RECONNECTION_BACK_OFF_PERIOD)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        if (explicitDisconnect) {
            stopInternalPingTimer()
            return
        }

        connect()
    }

    /**
     * Cancels any earlier timer so a reopened socket does not run two timers. The first check
     * comes one full period after onOpen, then repeats every period. disconnect() runs on the
     * timer thread.
     */
    private fun startInternalPingTimer() {
        Logger.v("[WebSocketClient] startInternalPingTimer()")
        internalAliveTimer?.cancel()
        val disconnectDelay = INTERNAL_ALIVE_TIMER_DELAY
        internalAliveTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    if (aliveDelegates.any { it.isAlive() }) return
                    Logger.v("[WebSocketClient] disconnectTimer fired.")
                    disconnect()
                }
            }, disconnectDelay, disconnectDelay)
        }
    }

    private fun stopInternalPingTimer() {
        Logger.v("[WebSocketClient] stopInternalPingTimer()")
        internalAliveTimer?.cancel()
        internalAliveTimer = null
    }

    /**
     * Delegates are appended, so a delegate added twice is polled twice on each tick.
     */
    internal fun addAliveDelegate(delegate: AliveDelegate) {
        Logger.v("[WebSocketClient] addAliveDelegate(delegate: $delegate)")
        aliveDelegates += delegate
    }

    /**
     * Does nothing when the socket is already connecting or connected, or when sessionToken is
     * null.
     */
    @Synchronized
    internal fun connect() {
        Logger.v("[WebSocketClient] connect(). currentState = $connectionState")
        if (connectionState == ConnectionState.CONNECTED || connectionState == ConnectionState.CONNECTING) return

        if (sessionToken == null) {
            Logger.e("[WebSocketClient] connect(). sessionToken is null.")
            return
        }

        // Resets the flag so that a later drop of this new socket triggers a reconnect.
        explicitDisconnect = false

        // Setup web socket
        val url = "$webSocketHost/" +
                "?sendbird_app_id=${SendBirdCall.applicationId}" +
                "&sbcall_session_token=${sessionToken}" +
                "&sbcall_client_id=$clientId"
        // The timestamp is taken in epoch milliseconds at the moment the request is built.
        val request = Request.Builder()
            .header("User-Agent", "calls-android/1.10.0")
            .header("Request-Sent-Timestamp", System.currentTimeMillis().toString())
            .url(url)
            .build()
        // The session token is masked in the logged URL.
        Logger.v(
            "[WebSocketClient] WS request: " +
                url.replace("sbcall_session_token=$sessionToken", "sbcall_session_token=***")
        )

        // A ping every 5000 ms keeps the stream active even though reads have no timeout.
        val webSocketClient = OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.MILLISECONDS) // Disables read timeout (infinite timeout) on WebSocket stream.
            .pingInterval(PING_INTERVAL, TimeUnit.MILLISECONDS)
            .build()
        // The state is set before the socket is created, so a concurrent connect() returns early.
        // onOpen later sets it to CONNECTED.
        connectionState = ConnectionState.CONNECTING
        webSocket = webSocketClient.newWebSocket(request, webSocketListener)
        webSocketClient.dispatcher().executorService().shutdown()
    }

    /**
     * Setting the flag before quit() makes quit() notify the listener and stops any pending
     * reconnect from calling connect().
     */
    internal fun disconnect() {
        explicitDisconnect = true
        quit()
    }

    internal fun isConnectingOrConnected() =
        connectionState == ConnectionState.CONNECTING || connectionState == ConnectionState.CONNECTED

    /**
     * When not CONNECTED, nothing is sent and the callback receives both an ErrorResponse and an
     * exception with the same connection-lost error. When the request is sent, the callback is not
     * invoked here. A newline is appended to the payload.
     */
    internal fun send(request: WebSocketRequest, callback: ((ResponseCommand?, SendBirdException?) -> Unit)?) {
        if (connectionState != ConnectionState.CONNECTED) {
            callback?.invoke(
                ErrorResponse(request.requestId, SendBirdError.ERR_REQUEST_FAILED_DUE_TO_WEBSOCKET_CONNECTION_LOST, "Connection closed."),
                SendBirdException.getSendBirdExceptionWithMessage(SendBirdError.ERR_REQUEST_FAILED_DUE_TO_WEBSOCKET_CONNECTION_LOST, "Connection closed.")
            )
            return
        }
        Logger.v("[WebSocketClient] Send message: ${request.javaClass.simpleName} ${request.payload}")
        webSocket?.send("${request.payload}\n")
    }

    companion object {
        /**
         * 1000 is the standard WebSocket normal-closure code.
         */
        private const val NORMAL_CLOSURE_STATUS = 1000
        private const val PING_INTERVAL = 5000L
        private const val RECONNECTION_BACK_OFF_PERIOD = 1000L
        /**
         * Alive-check period: ten minutes when running under test, otherwise 5000 ms.
         */
        private val INTERNAL_ALIVE_TIMER_DELAY =
            if (BuildConfig.isRunningOnTest.get()) 1000 * 60 * 10L else 5000L
    }
}
