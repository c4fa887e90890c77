/*
 * Represents a live call, reached either on first connection or after a reconnect, as set by the
 * constructor flag. Entry stops the connection timer, records stats, dispatches the matching event
 * and starts the stats timer; leaving stops that timer. A peer-connection reconnect or a new offer
 * moves to reconnecting, while a remote or local end moves to closing.
 */
package com.sendbird.calls.internal.state

import com.sendbird.calls.DirectCallImpl
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.internal.command.directcall.BaseEndPushCommand
import com.sendbird.calls.internal.command.directcall.EndRequest
import com.sendbird.calls.internal.command.directcall.OfferPushCommand
import com.sendbird.calls.internal.command.directcall.UnknownEndRequest

internal class DirectCallConnectedState(
    private val isReconnected: Boolean
) : DirectCallState() {
    override val stateName: String get() = this::class.java.simpleName

    override fun onCreate(context: DirectCallStateManager) {
        with (context) {
            stopConnectionTimer()

            // Only a reconnect plays the reconnected sound and bumps the reconnection count; a
            // first connection instead marks the finish of call setup time.
            if (isReconnected) {
                directCall.playSound(SendBirdCall.SoundType.RECONNECTED)
                directCall.statsManager.increaseReconnectionCount()
                directCall.dispatchEvent(DirectCallImpl.DirectCallEventType.RECONNECTED)
            } else {
                directCall.statsManager.setCallSetupFinishedTime()
                directCall.dispatchEvent(DirectCallImpl.DirectCallEventType.CONNECTED)
            }

            directCall.startStatsTimer(isReconnected)
        }
    }

    override fun onDestroy(context: DirectCallStateManager) {
        with (context.directCall) {
            stopStatsTimer()
            // Mirrors onCreate: the reconnected sound was started only when isReconnected is true,
            // so only then is it stopped.
            if (isReconnected) {
                stopSound(SendBirdCall.SoundType.RECONNECTED)
            }
        }
    }

    override fun onPeerConnectionReconnecting(context: DirectCallStateManager) {
        super.onPeerConnectionReconnecting(context)

        context.changeState(DirectCallReconnectingState(offer = null))
    }

    override fun onOfferReceived(context: DirectCallStateManager, command: OfferPushCommand) {
        super.onOfferReceived(context, command)

        // Unlike a reconnect reported by the peer connection, this path passes the received offer
        // on to the reconnecting state.
        context.changeState(DirectCallReconnectingState(offer = command))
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

    /**
     * A local end sends an EndRequest only when a call id is known; closing follows in any case.
     */
    override fun end(context: DirectCallStateManager) {
        super.end(context)

        with (context.directCall) {
            callId?.let { callId ->
                sendBaseEndRequest(EndRequest(callId))
            }
        }

        context.changeState(DirectCallClosingState())
    }
}
