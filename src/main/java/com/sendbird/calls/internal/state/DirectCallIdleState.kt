/*
 * Starts an outgoing call. On entry it creates the peer connection client and sends a dial request
 * to the callee. The dial ack decides whether the call moves to dialing or to ended, and the dial
 * handler, if there is one, learns the result only after that state change.
 */
package com.sendbird.calls.internal.state

import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.DialHandler
import com.sendbird.calls.internal.command.directcall.DialResponse
import com.sendbird.calls.internal.command.directcall.UnknownEndRequest

internal class DirectCallIdleState(private val calleeId: String, private val dialHandler: DialHandler?) : DirectCallState() {
    override val stateName = DirectCallIdleState::class.java.simpleName

    override fun onCreate(context: DirectCallStateManager) {
        val directCall = context.directCall
        directCall.createOrGetPeerConnectionClient(null)

        directCall.sendDialRequest(calleeId)
    }

    override fun onDestroy(context: DirectCallStateManager) {
        // Do nothing
    }

    override fun onDialAckReceived(context: DirectCallStateManager, response: DialResponse, e: SendBirdException?) {
        super.onDialAckReceived(context, response, e)

        val directCall = context.directCall
        // On error the call is marked as failed and goes to ended. On success the response
        // supplies the video flag, the call ID and both users before the move to dialing.
        val state = if (e != null) {
            directCall.onDialFailed()

            DirectCallEndedState()
        } else {
            directCall.setVideoCall(response.isVideoCall)
            directCall.callId = response.callId
            directCall.setCallUser(response.caller, response.callee)

            DirectCallDialingState()
        }

        context.changeState(state)

        // The handler receives the call only on success, and null together with the error
        // otherwise.
        dialHandler?.onResult(if (e != null) null else directCall, e)
    }

    override fun end(context: DirectCallStateManager) {
        super.end(context)

        context.directCall.abort()

        // Ending before the ack aborts locally without any end request, and hands the dial handler
        // on to the aborted state.
        context.changeState(DirectCallAbortedState(dialHandler))
    }

    override fun unknownEnd(context: DirectCallStateManager) {
        super.unknownEnd(context)

        val directCall = context.directCall
        // If no call ID is set yet, nothing is sent, but the state still moves to closing.
        directCall.callId?.let {
            directCall.sendBaseEndRequest(UnknownEndRequest(it))
        }

        context.changeState(DirectCallClosingState())
    }
}
