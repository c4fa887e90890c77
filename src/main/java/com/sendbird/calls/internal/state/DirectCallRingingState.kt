/*
 * Handles an incoming call while it rings. On entry it starts a state timer of ringingTimeoutSec
 * seconds, starts the alive timer, creates the peer connection client, plays the ringing sound and
 * dispatches RINGING. Accepting sends the accept request and moves to DirectCallAcceptingState.
 * Every other exit goes to DirectCallClosingState: an end push, an end ack, acceptance on another
 * device, the ring timeout, a user end or an unknown end. onDestroy stops the timer and the
 * ringing sound.
 */
package com.sendbird.calls.internal.state

import com.sendbird.calls.DirectCallImpl
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.internal.command.directcall.BaseEndPushCommand
import com.sendbird.calls.internal.command.directcall.BaseEndResponse
import com.sendbird.calls.internal.command.directcall.DeclineRequest
import com.sendbird.calls.internal.command.directcall.NoAnswerRequest
import com.sendbird.calls.internal.command.directcall.UnknownEndRequest
import com.sendbird.calls.internal.model.TurnCredential

/**
 * The TURN credential is not used while ringing; it is only passed on to the accepting state.
 */
internal class DirectCallRingingState(
    private val turnCredential: TurnCredential?
) : DirectCallState() {
    override val stateName = DirectCallRingingState::class.java.simpleName

    init {
        // Converts seconds to milliseconds; for example, a 60-second ringing timeout gives 60000
        // ms.
        stateTimerDelay = (SendBirdCall.Options.ringingTimeoutSec * 1000).toLong()
    }

    override fun onCreate(context: DirectCallStateManager) {
        context.startStateTimer(stateTimerDelay)

        val directCall = context.directCall
        directCall.startAliveTimer()
        directCall.createOrGetPeerConnectionClient(null)
        directCall.playSound(SendBirdCall.SoundType.RINGING)
        directCall.dispatchEvent(DirectCallImpl.DirectCallEventType.RINGING)
    }

    override fun onDestroy(context: DirectCallStateManager) {
        context.stopStateTimer()

        context.directCall.stopSound(SendBirdCall.SoundType.RINGING)
    }

    override fun accept(context: DirectCallStateManager) {
        super.accept(context)

        context.directCall.sendAcceptRequest()

        context.changeState(DirectCallAcceptingState(turnCredential))
    }

    override fun onEndReceived(context: DirectCallStateManager, command: BaseEndPushCommand) {
        super.onEndReceived(context, command)

        context.changeState(DirectCallClosingState())
    }

    override fun onEndAckReceived(context: DirectCallStateManager, response: BaseEndResponse, e: SendBirdException?) {
        super.onEndAckReceived(context, response, e)

        // An end ack closes the call whether or not it carries an error.
        context.changeState(DirectCallClosingState())
    }

    override fun onOtherDeviceAccepted(context: DirectCallStateManager) {
        super.onOtherDeviceAccepted(context)

        context.changeState(DirectCallClosingState())
    }

    override fun onStateTimeout(context: DirectCallStateManager) {
        super.onStateTimeout(context)

        val directCall = context.directCall
        directCall.callId?.let {
            // An unanswered ring is reported as NoAnswerRequest when a call ID exists.
            directCall.sendBaseEndRequest(NoAnswerRequest(it))
        }

        context.changeState(DirectCallClosingState())
    }

    override fun end(context: DirectCallStateManager) {
        super.end(context)

        val directCall = context.directCall
        directCall.callId?.let {
            // Ending while the call is still ringing is reported as a decline rather than a plain
            // end.
            directCall.sendBaseEndRequest(DeclineRequest(it))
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
