/*
 * Drives the callee side after it has accepted a call, while it waits for either the server's
 * acknowledgement of the accept or the caller's offer. Entry applies the call options and TURN
 * settings and starts audio. An offer or a successful acknowledgement leads to the established
 * state as non-initiator. A remote end, a connection timeout, a failed acknowledgement or a local
 * end all lead to closing.
 */
package com.sendbird.calls.internal.state

import com.sendbird.calls.DirectCallEndResult
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.internal.command.directcall.AcceptResponse
import com.sendbird.calls.internal.command.directcall.BaseEndPushCommand
import com.sendbird.calls.internal.command.directcall.EndRequest
import com.sendbird.calls.internal.command.directcall.OfferPushCommand
import com.sendbird.calls.internal.command.directcall.TimeoutRequest
import com.sendbird.calls.internal.command.directcall.UnknownEndRequest
import com.sendbird.calls.internal.model.TurnCredential

internal class DirectCallAcceptingState(
    private val turnCredential: TurnCredential?
) : DirectCallState() {
    override val stateName: String get() = this::class.java.simpleName

    override fun onCreate(context: DirectCallStateManager) {
        with (context.directCall) {
            activePeerConnectionClient?.let { setCallOptions(it) }
            setPeerConnectionClientConfiguration(turnCredential)
            startAudioManager()
        }
    }

    override fun onDestroy(context: DirectCallStateManager) {
    }

    override fun onOfferReceived(context: DirectCallStateManager, command: OfferPushCommand) {
        super.onOfferReceived(context, command)

        // The offer is handed on so the established state can answer it; the acknowledgement path
        // below passes null instead.
        context.changeState(DirectCallEstablishedState(isInitiator = false, offer = command))
    }

    override fun onEndReceived(context: DirectCallStateManager, command: BaseEndPushCommand) {
        super.onEndReceived(context, command)

        context.changeState(DirectCallClosingState())
    }

    override fun onConnectionTimeout(context: DirectCallStateManager) {
        super.onConnectionTimeout(context)

        with (context.directCall) {
            // With no call id, no timeout request is sent, but the call still moves to closing.
            context.directCall.callId?.let { callId ->
                sendBaseEndRequest(TimeoutRequest(callId, TimeoutRequest.Reason.OFFER_NOT_RECEIVED))
            }
        }

        context.changeState(DirectCallClosingState())
    }

    override fun onAcceptAckReceived(context: DirectCallStateManager, response: AcceptResponse, e: SendBirdException?) {
        super.onAcceptAckReceived(context, response, e)

        if (e != null) {
            // The end result is set before the state change, so it is already in place when
            // closing begins.
            context.directCall.setLocalEndedCall(DirectCallEndResult.ACCEPT_FAILED)
            context.changeState(DirectCallClosingState())
        } else {
            context.changeState(DirectCallEstablishedState(isInitiator = false, offer = null))

        }
    }

    override fun unknownEnd(context: DirectCallStateManager) {
        super.unknownEnd(context)

        context.directCall.callId?.let { callId ->
            context.directCall.sendBaseEndRequest(UnknownEndRequest(callId))
        }
        context.changeState(DirectCallClosingState())
    }

    /**
     * A local end tells the server with an EndRequest when a call id exists, then closes.
     */
    override fun end(context: DirectCallStateManager) {
        super.end(context)

        context.directCall.callId?.let { callId ->
            context.directCall.sendBaseEndRequest(EndRequest(callId))
        }
        context.changeState(DirectCallClosingState())
    }
}
