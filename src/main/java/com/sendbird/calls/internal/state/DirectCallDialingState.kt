/*
 * Drives the caller side while the callee's device rings. Entry starts a ringing timer and the
 * alive timer, starts audio and reports the status; leaving stops the ringing timer and the
 * dialing sound. An accept from the callee applies its constraints, TURN settings and
 * capabilities, then moves to established as initiator. A timeout, a remote end or a local end
 * moves to closing.
 */
package com.sendbird.calls.internal.state

import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.internal.command.directcall.AcceptPushCommand
import com.sendbird.calls.internal.command.directcall.BaseEndPushCommand
import com.sendbird.calls.internal.command.directcall.CancelRequest
import com.sendbird.calls.internal.command.directcall.NoAnswerRequest
import com.sendbird.calls.internal.command.directcall.UnknownEndRequest

internal class DirectCallDialingState : DirectCallState() {
    init {
        // The ringing timeout is in seconds and the timer takes milliseconds; for example, a
        // ringingTimeoutSec of 60 gives a delay of 60000.
        stateTimerDelay = (SendBirdCall.Options.ringingTimeoutSec * 1000).toLong()
    }

    override val stateName: String get() = this::class.java.simpleName

    override fun onCreate(context: DirectCallStateManager) {
        context.startStateTimer(stateTimerDelay)

        with (context) {
            directCall.startAliveTimer()
            directCall.startAudioManager()
            directCall.sendChangedStatus()
        }
    }

    override fun onDestroy(context: DirectCallStateManager) {
        context.stopStateTimer()
        context.directCall.stopSound(SendBirdCall.SoundType.DIALING)
    }

    override fun onStateTimeout(context: DirectCallStateManager) {
        super.onStateTimeout(context)

        with (context.directCall) {
            // When ringing times out, the server is told there was no answer, if a call id exists.
            context.directCall.callId?.let { callId ->
                sendBaseEndRequest(NoAnswerRequest(callId))
            }
        }
        context.changeState(DirectCallClosingState())
    }

    override fun onAcceptReceived(context: DirectCallStateManager, command: AcceptPushCommand) {
        super.onAcceptReceived(context, command)

        // Call setup timing starts at the accept; the matching finish time is set when the
        // connected state is first entered without a reconnect.
        context.directCall.statsManager.setCallSetupStartedTime()
        context.directCall.apply {
            setRemoteConstraints(command.constraints)
            setPeerConnectionClientConfiguration(command.turnCredential)
            remoteCapabilities = command.capabilities
        }

        context.changeState(DirectCallEstablishedState(isInitiator = true, offer = null))
    }

    override fun onEndReceived(context: DirectCallStateManager, command: BaseEndPushCommand) {
        super.onEndReceived(context, command)
        context.changeState(DirectCallClosingState())
    }

    override fun unknownEnd(context: DirectCallStateManager) {
        super.unknownEnd(context)

        with (context.directCall) {
            context.directCall.callId?.let { callId ->
                sendBaseEndRequest(UnknownEndRequest(callId))
            }
        }
        context.changeState(DirectCallClosingState())
    }

    override fun end(context: DirectCallStateManager) {
        super.end(context)

        with (context.directCall) {
            // A local end while still dialing is sent as a cancel, not as an EndRequest as in the
            // other states.
            context.directCall.callId?.let { callId ->
                sendBaseEndRequest(CancelRequest(callId))
            }
        }
        context.changeState(DirectCallClosingState())
    }
}
