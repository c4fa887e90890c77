/*
 * Starting state of every EndpointStateContext and the state it resets to after a failure: connect
 * begins the offer flow and close goes straight to EndpointClosingState.
 */
package com.sendbird.calls.internal.room.endpoint.state

internal class EndpointIdleState(
    private val context: EndpointStateContext
) : EndpointState {

    override val stateName: String = EndpointIdleState::class.java.simpleName

    override fun onCreate() {
        super.onCreate()
    }

    override fun connect(isReconnecting: Boolean) {
        super.connect(isReconnecting)

        // The reconnect flag travels through offering and connecting to decide which connected
        // callback fires.
        context.currentState = EndpointOfferingState(context, isReconnecting)
    }

    override fun close(shouldDeleteEndpoint: Boolean) {
        super.close(shouldDeleteEndpoint)

        context.currentState = EndpointClosingState(context, shouldDeleteEndpoint)
    }
}
