package com.sendbird.calls.internal.client

import com.sendbird.calls.SendBirdException
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.Request

/**
 * Each send reports through its handler, with either a result or an exception.
 */
internal interface CommandSender {
    /**
     * Defaults to a no-op, so implementations without a socket need not override it.
     */
    fun connectWebSocket() {}

    /**
     * The abstract method that sends command.
     *
     * @param command The command which encapsulates payload, requestId, category.
     * @param callback The handler to pass back to the Result of a command, if any.
     */
    fun send(command: Request, callback: ((Command?, SendBirdException?) -> Unit)? = null)

    /**
     * Closes WebSocketConnection.
     */
    fun destroy()

    /**
     * Handles some actions when push message arrives.
     *
     * @param command The Command that came from PushTokenReceiver
     */
    fun onPushMessageReceived(command: Command)

    /**
     * Retrieves Sequential Command.
     * ApiCommand and InternalCommand which comes outside of guaranteed order (e.g. UpdateTokenRequest, PushCommand)
     *
     * @param commands The commands fetched from the push token payload or through API
     */
    fun retrieveCommands(commands: List<*>)

    /**
     * Sets session token.
     * @param sessionToken in String format
     */
    fun setSessionToken(sessionToken: String)
}
