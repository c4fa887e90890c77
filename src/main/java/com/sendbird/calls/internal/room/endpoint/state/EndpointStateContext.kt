/*
 * Holds the endpoint's current state and runs connect and close requests one at a time on a
 * single-thread executor, handing them to whichever state is current. Assigning currentState logs
 * the change and calls the new state's onCreate, where each state starts its work. A connection
 * failure resets to idle, renews the peer connection client and schedules a reconnect.
 */
package com.sendbird.calls.internal.room.endpoint.state

import com.sendbird.calls.internal.room.RoomContext
import com.sendbird.calls.internal.room.endpoint.Endpoint
import com.sendbird.calls.internal.util.Logger
import com.sendbird.calls.internal.util.runDelayed
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal class EndpointStateContext(
    val endpoint: Endpoint,
    val roomContext: RoomContext
) {
    internal var currentState: EndpointState = EndpointIdleState(this)
        set(value) {
            Logger.v("[EndpointStateContext] change state ${field.stateName} >> ${value.stateName}")
            field = value
            // onCreate runs after the field is set, so the new state is already current when it
            // starts, and a transition made inside onCreate wins.
            value.onCreate()
        }

    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    internal fun connect() {
        execute {
            currentState.connect(false)
        }
    }

    internal fun close(shouldDeleteEndpoint: Boolean) {
        execute {
            currentState.close(shouldDeleteEndpoint)
        }
    }

    internal fun onConnectionFailed() {
        Logger.e("[EndpointStateContext] onConnectionFailed() currentState: ${currentState.stateName}")

        execute {
            currentState = EndpointIdleState(this)

            endpoint.renewPeerConnectionClient()

            // Retry after the base interval plus a random jitter of up to one second
            runDelayed(CONNECTION_RETRY_INTERVAL + (0..1000).random()) {
                endpoint.onReconnecting?.invoke(endpoint)

                // The retry is queued back on the executor so it is ordered with the other connect
                // and close calls.
                execute {
                    currentState.connect(true)
                }
            }
        }
    }

    internal fun isConnected(): Boolean {
        return currentState is EndpointConnectedState
    }

    internal fun execute(runnable: Runnable) {
        // After shutdown, a runnable is dropped silently instead of being rejected.
        if (!executor.isShutdown) {
            executor.execute(runnable)
        }
    }

    private companion object {
        @Deprecated("Lint will be fixed.")
        private const val CONNECTION_RETRY_INTERVAL: Long = 5000 // 5 sec
    }
}
