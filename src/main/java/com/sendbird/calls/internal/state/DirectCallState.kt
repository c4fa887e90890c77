/*
 * Defines the shared base for direct-call states, where each event handler from
 * DirectCallStateAction logs the event under the state's name and by default does nothing more, so
 * a concrete state overrides only the events it reacts to. Three defaults also record an ending on
 * the call: an end acknowledgement without an error, an end push from the server, and another
 * device accepting the call. The abstract onCreate and onDestroy hooks are what
 * DirectCallStateManager.changeState calls when it leaves one state and enters the next.
 */
package com.sendbird.calls.internal.state

import com.sendbird.calls.DirectCallEndResult
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.internal.command.directcall.AcceptPushCommand
import com.sendbird.calls.internal.command.directcall.AcceptResponse
import com.sendbird.calls.internal.command.directcall.AnswerPushCommand
import com.sendbird.calls.internal.command.directcall.BaseEndPushCommand
import com.sendbird.calls.internal.command.directcall.BaseEndResponse
import com.sendbird.calls.internal.command.directcall.DialResponse
import com.sendbird.calls.internal.command.directcall.OfferPushCommand
import com.sendbird.calls.internal.util.Logger

internal abstract class DirectCallState : DirectCallStateAction {

    /**
     * Per-state timeout, 60 * 1000 = 60000; given to DirectCallStateManager.startStateTimer, which
     * passes its delay to Timer.schedule, this is read as milliseconds, that is 60 seconds.
     */
    internal var stateTimerDelay: Long = 60 * 1000L
    /**
     * Used in log lines and by DirectCallStateManager.changeState to decide whether a transition
     * is a real change, so states meant to differ need different names.
     */
    abstract val stateName: String

    override fun accept(context: DirectCallStateManager) {
        Logger.v("[$stateName] accept(callId: ${context.directCall.callId})")
    }

    override fun end(context: DirectCallStateManager) {
        Logger.v("[$stateName] end(callId: ${context.directCall.callId})")
    }

    override fun onAcceptAckReceived(
        context: DirectCallStateManager,
        response: AcceptResponse,
        e: SendBirdException?
    ) {
        Logger.v("[$stateName] onAcceptAckReceived(callId: ${context.directCall.callId}, e: $e)")
    }

    override fun onAcceptReceived(context: DirectCallStateManager, command: AcceptPushCommand) {
        Logger.v("[$stateName] onAcceptReceived(callId: ${context.directCall.callId})")
    }

    override fun onAnswerReceived(context: DirectCallStateManager, command: AnswerPushCommand) {
        Logger.v("[$stateName] onAnswerReceived(callId: ${context.directCall.callId})")
    }

    override fun onConnectionTimeout(context: DirectCallStateManager) {
        Logger.v("[$stateName] onConnectionTimeout(callId: ${context.directCall.callId})")
    }

    override fun onDialAckReceived(
        context: DirectCallStateManager,
        response: DialResponse,
        e: SendBirdException?
    ) {
        Logger.v("[$stateName] onDialAckReceived(callId: ${context.directCall.callId})")
    }

    override fun onEndAckReceived(
        context: DirectCallStateManager,
        response: BaseEndResponse,
        e: SendBirdException?
    ) {
        // The response's concrete class name is logged because several end responses arrive
        // through this single BaseEndResponse handler.
        Logger.v("[$stateName] onEndAckReceived(callId: ${context.directCall.callId}, type: ${response::class.java.simpleName}, e: $e)")
        // A failed end request (non-null e) leaves the call's end result and log untouched; only a
        // successful acknowledgement records the server's result.
        if (e == null) {
            val directCall = context.directCall
            directCall.setEndedCall(response.endResult, response.endedCallLog)
        }
    }

    override fun onEndReceived(context: DirectCallStateManager, command: BaseEndPushCommand) {
        Logger.v("[$stateName] onEndReceived(callId: ${context.directCall.callId}, type: ${command::class.java.simpleName})")
        val directCall = context.directCall
        // Unlike the acknowledgement path there is no error to check, so an end pushed by the
        // server is always recorded.
        directCall.setEndedCall(command.endResult, command.endedCallLog)
    }

    override fun onOfferReceived(context: DirectCallStateManager, command: OfferPushCommand) {
        Logger.v("[$stateName] onOfferReceived(callId: ${context.directCall.callId})")
    }

    override fun onOtherDeviceAccepted(context: DirectCallStateManager) {
        Logger.v("[$stateName] onOtherDeviceAccepted(callId: ${context.directCall.callId})")
        // The ending is set locally with a fixed OTHER_DEVICE_ACCEPTED result, since this event
        // carries no end result or call log from the server.
        context.directCall.setLocalEndedCall(DirectCallEndResult.OTHER_DEVICE_ACCEPTED)
    }

    override fun onPeerConnectionClosed(context: DirectCallStateManager) {
        // The three peer-connection callbacks log at debug level, while the other default handlers
        // log at verbose level.
        Logger.d("[$stateName] onPeerConnectionClosed(callId: ${context.directCall.callId})")
    }

    override fun onPeerConnectionConnected(context: DirectCallStateManager) {
        Logger.d("[$stateName] onPeerConnectionConnected(callId: ${context.directCall.callId})")
    }

    override fun onPeerConnectionReconnecting(context: DirectCallStateManager) {
        Logger.d("[$stateName] onPeerConnectionReconnecting(callId: ${context.directCall.callId})")
    }

    override fun onStateTimeout(context: DirectCallStateManager) {
        Logger.v("[$stateName] onStateTimeout(callId: ${context.directCall.callId})")
    }

    override fun unknownEnd(context: DirectCallStateManager) {
        Logger.v("[$stateName] unknownEnd(callId: ${context.directCall.callId})")
    }

    /**
     * Called by DirectCallStateManager.changeState after the state becomes current, and by
     * DirectCallStateManager.onCreate for the initial state.
     */
    abstract fun onCreate(context: DirectCallStateManager)
    /**
     * Called by changeState on the outgoing state before the new one is installed, so a state can
     * stop its own timers here.
     */
    abstract fun onDestroy(context: DirectCallStateManager)
}
