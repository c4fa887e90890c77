/*
 * Routes the reply to an end-type request for a direct call into the call's state manager. When a
 * command arrives without error, it is handed over as received; otherwise a response matching the
 * request's kind is built locally and handed over with the error, so the state manager sees an end
 * either way. A request outside the seven listed kinds gets no response, and nothing is passed on.
 */
package com.sendbird.calls

import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.directcall.BaseEndRequest
import com.sendbird.calls.internal.command.directcall.BaseEndResponse
import com.sendbird.calls.internal.command.directcall.CancelRequest
import com.sendbird.calls.internal.command.directcall.CancelResponse
import com.sendbird.calls.internal.command.directcall.ConnectionLostRequest
import com.sendbird.calls.internal.command.directcall.ConnectionLostResponse
import com.sendbird.calls.internal.command.directcall.DeclineRequest
import com.sendbird.calls.internal.command.directcall.DeclineResponse
import com.sendbird.calls.internal.command.directcall.EndRequest
import com.sendbird.calls.internal.command.directcall.EndResponse
import com.sendbird.calls.internal.command.directcall.NoAnswerRequest
import com.sendbird.calls.internal.command.directcall.NoAnswerResponse
import com.sendbird.calls.internal.command.directcall.TimeoutRequest
import com.sendbird.calls.internal.command.directcall.TimeoutResponse
import com.sendbird.calls.internal.command.directcall.UnknownEndRequest
import com.sendbird.calls.internal.command.directcall.UnknownEndResponse

internal class SendBaseEndRequestCallback(
    private val request: BaseEndRequest,
    private val impl: DirectCallImpl
) : (Command?, SendBirdException?) -> Unit by { it, e ->
    if (it != null && e == null) {
        // Any returned command goes through unchanged; its type is not checked against the request
        // here.
        impl.stateManager.handleReceivedCommand(command = it)
    } else {
        // On failure, synthesize the matching end response locally
        val response: BaseEndResponse? =
            when (request) {
                is CancelRequest -> CancelResponse()
                is DeclineRequest -> DeclineResponse()
                is NoAnswerRequest -> NoAnswerResponse()
                is EndRequest -> EndResponse()
                is UnknownEndRequest -> UnknownEndResponse()
                is TimeoutRequest -> TimeoutResponse()
                is ConnectionLostRequest -> ConnectionLostResponse()
                else -> null
            }
        // For example, a failed DeclineRequest yields a DeclineResponse handed over with e, which
        // is null when no command and no error came back.
        response?.also { res ->
            impl.stateManager.handleReceivedCommand(command = res, e = e)
        }
    }
}
