/*
 * Runs the call after signaling is set up. On entry it starts the connection timer and dispatches
 * ESTABLISHED. The initiator then creates an offer; the other side applies the offer it was given.
 * Offers and answers that arrive later are uncompressed and set as the remote description, and two
 * flags record whether an offer or an answer got through. When the peer connection connects, the
 * state moves to DirectCallConnectedState. An end push, a local end, an unknown end or a
 * connection timeout moves it to DirectCallClosingState, and every path except the end push first
 * sends the matching end request when a call ID exists.
 */
package com.sendbird.calls.internal.state

import com.sendbird.calls.DirectCallImpl
import com.sendbird.calls.internal.command.directcall.AnswerPushCommand
import com.sendbird.calls.internal.command.directcall.BaseEndPushCommand
import com.sendbird.calls.internal.command.directcall.EndRequest
import com.sendbird.calls.internal.command.directcall.OfferPushCommand
import com.sendbird.calls.internal.command.directcall.TimeoutRequest
import com.sendbird.calls.internal.command.directcall.UnknownEndRequest
import com.sendbird.calls.internal.util.uncompress
import org.webrtc.SessionDescription

internal class DirectCallEstablishedState(
    private val isInitiator: Boolean,
    private val offer: OfferPushCommand?
) : DirectCallState() {
    override val stateName = DirectCallEstablishedState::class.java.simpleName

    /**
     * Starts true whenever the state is built with an offer, even one with no SDP.
     * handleReceivedOffer also sets it once an offer's SDP uncompresses to a non-null value.
     */
    private var isOfferReceived = offer != null

    /**
     * Set by onAnswerReceived and read only by onConnectionTimeout to choose the timeout reason.
     */
    private var isAnswerReceived = false

    override fun onCreate(context: DirectCallStateManager) {
        // The timer's expiry is handled here in onConnectionTimeout.
        context.startConnectionTimer()

        val directCall = context.directCall
        directCall.dispatchEvent(DirectCallImpl.DirectCallEventType.ESTABLISHED)

        if (isInitiator) {
            directCall.createOffer(isIceRestart = false)
        } else {
            // A null offer or null SDP returns early, and the call then waits for onOfferReceived.
            handleReceivedOffer(directCall, offer)
        }
    }

    override fun onDestroy(context: DirectCallStateManager) {
        // Do nothing
    }

    override fun onPeerConnectionConnected(context: DirectCallStateManager) {
        super.onPeerConnectionConnected(context)

        context.changeState(DirectCallConnectedState(isReconnected = false))
    }

    override fun onAnswerReceived(context: DirectCallStateManager, command: AnswerPushCommand) {
        super.onAnswerReceived(context, command)

        // Set before uncompressing, so a later timeout reports WEBRTC_NOT_CONNECTED even if this
        // answer carries no SDP.
        isAnswerReceived = true

        val directCall = context.directCall
        directCall.updateStartedAt()

        command.sdp?.uncompress {
            directCall.setRemoteDescription(SessionDescription.Type.ANSWER, it, command.peerConnectionId)
        }
    }

    override fun onOfferReceived(context: DirectCallStateManager, command: OfferPushCommand) {
        super.onOfferReceived(context, command)

        handleReceivedOffer(context.directCall, command)
    }

    override fun onEndReceived(context: DirectCallStateManager, command: BaseEndPushCommand) {
        super.onEndReceived(context, command)

        context.changeState(DirectCallClosingState())
    }

    override fun end(context: DirectCallStateManager) {
        super.end(context)

        val directCall = context.directCall
        // With no call ID, no end request is sent, but the state still moves to closing.
        directCall.callId?.let {
            directCall.sendBaseEndRequest(EndRequest(it))
        }

        context.changeState(DirectCallClosingState())
    }

    override fun unknownEnd(context: DirectCallStateManager) {
        super.unknownEnd(context)

        val directCall = context.directCall
        directCall.callId?.let {
            directCall.sendBaseEndRequest(UnknownEndRequest(it))
        }

        context.changeState(DirectCallClosingState())
    }

    override fun onConnectionTimeout(context: DirectCallStateManager) {
        super.onConnectionTimeout(context)

        val directCall = context.directCall
        directCall.callId?.let { callId ->
            val request = if (isOfferReceived || isAnswerReceived) {
                TimeoutRequest(callId, TimeoutRequest.Reason.WEBRTC_NOT_CONNECTED)
            } else {
                TimeoutRequest(
                    callId,
                    if (isInitiator) TimeoutRequest.Reason.ANSWER_NOT_RECEIVED else TimeoutRequest.Reason.OFFER_NOT_RECEIVED
                )
            }
            directCall.sendBaseEndRequest(request)
        }

        context.changeState(DirectCallClosingState())
    }

    /**
     * Shared by onCreate and onOfferReceived. The flag, the start time and the remote description
     * change only after the SDP uncompresses to a non-null value.
     */
    private fun handleReceivedOffer(call: DirectCallImpl, command: OfferPushCommand?) {
        val sdp = command?.sdp ?: return

        sdp.uncompress {
            if (it == null) return@uncompress

            isOfferReceived = true

            call.updateStartedAt()

            call.setRemoteDescription(SessionDescription.Type.OFFER, it, command.peerConnectionId)
        }
    }
}
