/*
 * Terminal state of an endpoint: on entry it fires the endpoint's onClosed callback, and any later
 * connect or close call is only logged by the default methods.
 */
package com.sendbird.calls.internal.room.endpoint.state

internal class EndpointClosedState(
    private val context: EndpointStateContext
) : EndpointState {

    override val stateName: String = EndpointClosedState::class.java.simpleName

    override fun onCreate() {
        super.onCreate()

        context.endpoint.onClosed?.invoke(context.endpoint)
    }

    override fun connect(isReconnecting: Boolean) {
        super.connect(isReconnecting)
    }

    override fun close(shouldDeleteEndpoint: Boolean) {
        super.close(shouldDeleteEndpoint)
    }
}
