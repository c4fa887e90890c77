/*
 * Handles a dial that was canceled before the server acknowledged it. On entry, the dial handler
 * is told at once that the dial was canceled. When the dial acknowledgement later arrives, a
 * successful one fills in the call's details and cancels the server-side call. Either way, the
 * call then moves straight to the ended state.
 */
package com.sendbird.calls.internal.state

import com.sendbird.calls.SendBirdError
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.DialHandler
import com.sendbird.calls.internal.command.directcall.CancelRequest
import com.sendbird.calls.internal.command.directcall.DialResponse

internal class DirectCallAbortedState(
    private val dialHandler: DialHandler?
) : DirectCallState() {
    override val stateName: String get() = this::class.java.simpleName

    override fun onCreate(context: DirectCallStateManager) {
        dialHandler?.onResult(null, SendBirdException.getSendBirdException(SendBirdError.DIAL_CANCELED))
    }

    override fun onDestroy(context: DirectCallStateManager) {

    }

    override fun onDialAckReceived(context: DirectCallStateManager, response: DialResponse, e: SendBirdException?) {
        super.onDialAckReceived(context, response, e)

        // cancel the call the server has already created
        with (context.directCall) {
            // On an error there is no server call to cancel, so only the state change below runs.
            if (e == null) {
                setVideoCall(response.isVideoCall)
                setCallUser(response.caller, response.callee)
                callId = response.callId
                sendBaseEndRequest(CancelRequest(response.callId))
            }
        }

        context.changeState(DirectCallEndedState())
    }
}
