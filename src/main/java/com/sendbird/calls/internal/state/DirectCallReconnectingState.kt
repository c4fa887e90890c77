/*
 * Holds the call while the connection is being restored. On entry it starts a 30-second state
 * timer, plays the reconnecting sound, dispatches RECONNECTING and applies any offer it was given.
 * Offers and answers that arrive in the meantime are uncompressed and set as the remote
 * description. A restored peer connection moves to DirectCallConnectedState with isReconnected set
 * to true. An end push, a local end, an unknown end or the timer's expiry moves the call to
 * closing. onDestroy stops the timer and the sound that onCreate started, so neither outlives the
 * state.
 */
package com.sendbird.calls.internal.state

import com.sendbird.calls.DirectCallImpl
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.internal.command.directcall.AnswerPushCommand
import com.sendbird.calls.internal.command.directcall.BaseEndPushCommand
import com.sendbird.calls.internal.command.directcall.ConnectionLostRequest
import com.sendbird.calls.internal.command.directcall.EndRequest
import com.sendbird.calls.internal.command.directcall.OfferPushCommand
import com.sendbird.calls.internal.command.directcall.UnknownEndRequest
import com.sendbird.calls.internal.util.uncompress
import org.webrtc.SessionDescription

internal class DirectCallReconnectingState(val offer: OfferPushCommand?) : DirectCallState() {
    override val stateName = DirectCallReconnectingState::class.java.simpleName

    init {
        // 30 * 1000 gives 30000 ms. onCreate passes this to startStateTimer, and its expiry
        // arrives in onStateTimeout.
        stateTimerDelay = 30 * 1000L
    }

    override fun onCreate(context: DirectCallStateManager) {
        context.startStateTimer(stateTimerDelay)

        context.directCall.playSound(SendBirdCall.SoundType.RECONNECTING)
        context.directCall.dispatchEvent(DirectCallImpl.DirectCallEventType.RECONNECTING)

        // A null offer, or one with a null SDP, skips this step, and the state waits for a later
        // offer or answer push.
        offer?.let { offer ->
            offer.sdp?.uncompress {
                context.directCall.setRemoteDescription(SessionDescription.Type.OFFER, it, offer.peerConnectionId)
            }
        }
    }

    override fun onDestroy(context: DirectCallStateManager) {
        context.stopStateTimer()

        context.directCall.stopSound(SendBirdCall.SoundType.RECONNECTING)
    }

    override fun onOfferReceived(context: DirectCallStateManager, command: OfferPushCommand) {
        super.onOfferReceived(context, command)

        command.sdp?.uncompress {
            context.directCall.setRemoteDescription(SessionDescription.Type.OFFER, it, command.peerConnectionId)
        }
    }

    // The answer to the caller's ICE-restart offer.
    override fun onAnswerReceived(context: DirectCallStateManager, command: AnswerPushCommand) {
        super.onAnswerReceived(context, command)

        command.sdp?.uncompress {
            context.directCall.setRemoteDescription(SessionDescription.Type.ANSWER, it, command.peerConnectionId)
        }
    }

    override fun onPeerConnectionConnected(context: DirectCallStateManager) {
        super.onPeerConnectionConnected(context)

        // isReconnected = true tells the connected state that this connection comes from a reconnect,
        // not the first connect.
        context.changeState(DirectCallConnectedState(isReconnected = true))
    }

    override fun onEndReceived(context: DirectCallStateManager, command: BaseEndPushCommand) {
        super.onEndReceived(context, command)

        context.changeState(DirectCallClosingState())
    }

    /**
     * If the timer runs out before the connection comes back, the call ends as a lost connection,
     * sent as ConnectionLostRequest when a call ID exists.
     */
    override fun onStateTimeout(context: DirectCallStateManager) {
        super.onStateTimeout(context)

        val directCall = context.directCall
        directCall.callId?.let {
            directCall.sendBaseEndRequest(ConnectionLostRequest(it))
        }

        context.changeState(DirectCallClosingState())
    }

    /**
     * A user end sends EndRequest, unlike the timeout's ConnectionLostRequest; both paths go to
     * closing even without a call ID.
     */
    override fun end(context: DirectCallStateManager) {
        super.end(context)

        val directCall = context.directCall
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
}
