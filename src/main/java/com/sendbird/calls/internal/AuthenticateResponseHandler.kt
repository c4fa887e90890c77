/*
 * Turns the reply to an authenticate command into exactly one handler result, or none. On an error
 * it schedules AuthenticateFailed through SendBirdCall.runOnThreadOption and stops. Otherwise it
 * stores the session token, current user and stats interval on the shared SendBirdCallMain, then
 * schedules AuthenticateSendSuccess, which reads that stored user.
 */
package com.sendbird.calls.internal

import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.AuthenticateHandler
import com.sendbird.calls.internal.command.AuthenticateResponse
import com.sendbird.calls.internal.command.Command

internal class AuthenticateResponseHandler(
    private val sendBirdCallMain: SendBirdCallMain,
    private val handler: AuthenticateHandler?
) : Function2<Command?, SendBirdException?, Unit> {

    override fun invoke(command: Command?, e: SendBirdException?) {
        // The error path wins even if a command also arrived, and nothing on sendBirdCallMain is
        // changed.
        if (e != null) {
            SendBirdCall.runOnThreadOption(
                AuthenticateFailed(handler, e)
            )
            return
        }
        // A null or differently typed reply ends here silently, so the handler is never called.
        if (command !is AuthenticateResponse) return
        val commandAuthenticationResponse = command
        commandAuthenticationResponse.sessionToken?.let { sendBirdCallMain.commandSender.setSessionToken(it) }
        sendBirdCallMain._currentUser = commandAuthenticationResponse.currentUser
        // The interval is narrowed to Int, and a null interval leaves the call manager's setting
        // untouched.
        commandAuthenticationResponse.statsInterval?.let { sendBirdCallMain.callManager.setStatsInterval(it.toInt()) }

        // Runs after the user and token are stored and before success is scheduled.
        sendBirdCallMain.callManager.retrieveCommands()

        SendBirdCall.runOnThreadOption(
            AuthenticateSendSuccess(handler, sendBirdCallMain)
        )
    }
}
