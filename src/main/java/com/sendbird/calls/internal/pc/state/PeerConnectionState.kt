/*
 * Base class of the peer connection state machine: each state receives the client as context and
 * moves on through context.changeState. Every action and ICE callback here only logs the state
 * name and isInitiator, so a state that does not override one does nothing but log it. Subclasses
 * call super first to keep that log line. close is the only default that changes anything: from
 * any state that inherits it, it switches to the closed state.
 */
package com.sendbird.calls.internal.pc.state

import com.sendbird.calls.internal.pc.PeerConnectionClient
import com.sendbird.calls.internal.util.Logger

import org.webrtc.SessionDescription

internal abstract class PeerConnectionState : PeerConnectionStateAction {

    /**
     * Used as the log prefix; every subclass sets it to its own simple class name.
     */
    abstract val stateName: String

    /**
     * Hook for the state's own starting work; the states here create offers or answers, close the
     * connection or notify the listener in it, and some leave it empty.
     */
    abstract fun onCreate(context: PeerConnectionClient)

    /**
     * Every state shown leaves this empty.
     */
    abstract fun onDestroy(context: PeerConnectionClient)

    override fun createOffer(context: PeerConnectionClient) {
        Logger.d("[$stateName][isInitiator: ${context.isInitiator}] createOffer()")
    }

    override fun setOffer(context: PeerConnectionClient, sdp: SessionDescription) {
        Logger.d("[$stateName][isInitiator: ${context.isInitiator}] setOffer()")
    }

    override fun setAnswer(context: PeerConnectionClient, sdp: SessionDescription) {
        Logger.d("[$stateName][isInitiator: ${context.isInitiator}] setAnswer()")
    }

    override fun onIceConnected(context: PeerConnectionClient) {
        Logger.d("[$stateName][isInitiator: ${context.isInitiator}] onIceConnected()")
    }

    override fun onIceDisconnected(context: PeerConnectionClient) {
        Logger.d("[$stateName][isInitiator: ${context.isInitiator}] onIceDisconnected()")
    }

    override fun onIceFailed(context: PeerConnectionClient) {
        Logger.d("[$stateName][isInitiator: ${context.isInitiator}] onIceFailed()")
    }

    override fun onPeerConnectionClosed(context: PeerConnectionClient) {
        Logger.d("[$stateName][isInitiator: ${context.isInitiator}] onPeerConnectionClosed()")
    }

    override fun close(context: PeerConnectionClient) {
        Logger.d("[$stateName][isInitiator: ${context.isInitiator}] close()")
        // No shown state overrides close, so this switch to the closed state applies in every
        // state, the closed state included.
        context.changeState(PeerConnectionClosedState())
    }
}
