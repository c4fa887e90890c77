/*
 * Declares the handlers that each direct call state implements. They cover the user's accept and
 * end, the server's acks and push commands, timeouts and peer connection events. Each handler
 * receives the DirectCallStateManager, so a state can act on the call and move it to another
 * state.
 */
package com.sendbird.calls.internal.state

import com.sendbird.calls.SendBirdException
import com.sendbird.calls.internal.command.directcall.AcceptPushCommand
import com.sendbird.calls.internal.command.directcall.AcceptResponse
import com.sendbird.calls.internal.command.directcall.AnswerPushCommand
import com.sendbird.calls.internal.command.directcall.BaseEndPushCommand
import com.sendbird.calls.internal.command.directcall.BaseEndResponse
import com.sendbird.calls.internal.command.directcall.DialResponse
import com.sendbird.calls.internal.command.directcall.OfferPushCommand

/** What a direct call state does with each user action, server command and connection event. */
internal interface DirectCallStateAction {
    fun accept(context: DirectCallStateManager)
    fun end(context: DirectCallStateManager)
    /**
     * Each ack handler receives both the server's response and an exception, so a state handles a
     * failed request and a successful one in the same method.
     */
    fun onAcceptAckReceived(context: DirectCallStateManager, response: AcceptResponse, e: SendBirdException?)
    fun onAcceptReceived(context: DirectCallStateManager, command: AcceptPushCommand)
    fun onAnswerReceived(context: DirectCallStateManager, command: AnswerPushCommand)
    fun onConnectionTimeout(context: DirectCallStateManager)
    fun onDialAckReceived(context: DirectCallStateManager, response: DialResponse, e: SendBirdException?)
    fun onEndAckReceived(context: DirectCallStateManager, response: BaseEndResponse, e: SendBirdException?)
    fun onEndReceived(context: DirectCallStateManager, command: BaseEndPushCommand)
    fun onOfferReceived(context: DirectCallStateManager, command: OfferPushCommand)
    fun onOtherDeviceAccepted(context: DirectCallStateManager)
    fun onPeerConnectionClosed(context: DirectCallStateManager)
    fun onPeerConnectionConnected(context: DirectCallStateManager)
    fun onPeerConnectionReconnecting(context: DirectCallStateManager)
    fun onStateTimeout(context: DirectCallStateManager)
    fun unknownEnd(context: DirectCallStateManager)
}
