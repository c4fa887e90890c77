/*
 * Builds the two callback handlers a direct call attaches to its peer connection clients: one for
 * the client carrying the call and one for a client being prepared to replace it. The active
 * handler forwards connection changes to the call's state manager and ends the call on error. When
 * the preparing client connects, its handler promotes it to active, hands over views, media flags
 * and the recorder, closes the old client, restarts stats and reports true to
 * turnChangeCompletedListener. If it closes instead, the handler reports false.
 */
package com.sendbird.calls.internal.directcall

import com.sendbird.calls.DirectCallImpl
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.internal.pc.PeerConnectionClientStatus
import com.sendbird.calls.internal.util.Logger

internal fun DirectCallImpl.getActivePeerConnectionClientEvent(): PeerConnectionClientEventImpl {
    return object : PeerConnectionClientEventImpl(this) {
        override fun getPeerConnectionId(): String? = directCall.activePeerConnectionClient?.peerConnectionId

        override fun getTag(): String = "ACTIVE_PCE"

        override fun onLocalVideoSettingsChanged() {
            Logger.d("${directCall.tag()}[${getTag()}] onLocalVideoSettingsChanged()")
            directCall.sendLocalVideoStatus()
        }

        override fun onPeerConnectionConnected() {
            Logger.d("${directCall.tag()}[${getTag()}] onPeerConnectionConnected()")
            directCall.isIceConnectedOnce = true
            directCall.stateManager.onPeerConnectionConnected()
        }

        override fun onPeerConnectionClosed() {
            Logger.d("${directCall.tag()}[${getTag()}] onPeerConnectionClosed()")
            directCall.stateManager.onPeerConnectionClosed()
        }

        override fun onPeerConnectionReconnecting() {
            Logger.d("${directCall.tag()}[${getTag()}] onPeerConnectionReconnecting()")
            directCall.stateManager.onPeerConnectionReconnecting()
        }

        override fun onPeerConnectionError(description: String) {
            Logger.d("${directCall.tag()}[${getTag()}] onPeerConnectionError(description: $description)")
            // Any error on the active connection ends the call through unknownEnd, unlike the
            // preparing handler, which only logs errors.
            directCall.stateManager.unknownEnd()
        }
    }
}

internal fun DirectCallImpl.getPreparingPeerConnectionClientEvent(): PeerConnectionClientEventImpl {
    return object : PeerConnectionClientEventImpl(this) {
        override fun getPeerConnectionId(): String? {
            // Resolved by status on each call rather than stored, so once this client is switched
            // to ACTIVE the lookup no longer finds it.
            return directCall.findPeerConnectionClientByStatus(PeerConnectionClientStatus.PREPARING)?.peerConnectionId
        }

        override fun getTag(): String = "PREPARING_PCE"

        override fun onLocalVideoSettingsChanged() {
            Logger.d("${directCall.tag()}[${getTag()}] onLocalVideoSettingsChanged()")
        }

        override fun onPeerConnectionConnected() {
            Logger.d("${directCall.tag()}[${getTag()}] onPeerConnectionConnected()")
            // Captured before the swap so the UI-thread block below still acts on the previous
            // client.
            val activePeerConnectionClient = directCall.activePeerConnectionClient
            // The old client's handler is cleared first so callbacks it raises from here on,
            // including while it is being closed, no longer reach this call's handlers.
            activePeerConnectionClient?.let { peerConnectionClient ->
                peerConnectionClient.peerConnectionClientEvent = null
            }
            directCall.findPeerConnectionClientByStatus(PeerConnectionClientStatus.PREPARING)?.let { peerConnectionClient ->
                peerConnectionClient.peerConnectionClientEvent = directCall.getActivePeerConnectionClientEvent()

                // View renderers are moved and the old client is closed on the UI thread; with no
                // active client, the new one receives null views.
                SendBirdCall.runOnUIThread {
                    peerConnectionClient.setLocalVideoView(activePeerConnectionClient?.localVideoView)
                    peerConnectionClient.setRemoteVideoView(activePeerConnectionClient?.remoteVideoView)
                    activePeerConnectionClient?.apply { // remove view renderer from active peer connection.
                        localVideoView = null
                        remoteVideoView = null
                        close()
                    }
                }
                // The new connection starts with the call's current local audio and video settings
                // rather than its own.
                peerConnectionClient.setAudioEnabled(directCall.isLocalAudioEnabled)
                peerConnectionClient.setVideoEnabled(directCall.isLocalVideoEnabled, false)
                peerConnectionClient.status = PeerConnectionClientStatus.ACTIVE

                directCall.activeRecorder?.let {
                    peerConnectionClient.setRecorderEventListeners(it)
                }
            }
            // A fresh stats summary and timer start for the new connection before the state
            // manager and turn-change listener are notified.
            directCall.statsManager.createNewSummary()
            directCall.startStatsTimer(false)
            directCall.stateManager.onPeerConnectionConnected()

            val result = true
            directCall.turnChangeCompletedListener?.let {
                it(result)
            }
        }

        override fun onPeerConnectionClosed() {
            Logger.d("${directCall.tag()}[${getTag()}] onPeerConnectionClosed()")
            // A preparing client that closes before connecting reports false to the turn-change
            // listener and leaves the active client untouched.
            val result = false
            directCall.turnChangeCompletedListener?.let {
                it(result)
            }
        }

        override fun onPeerConnectionReconnecting() {
            Logger.d("${directCall.tag()}[${getTag()}] onPeerConnectionReconnecting()")
        }

        override fun onPeerConnectionError(description: String) {
            Logger.d("${directCall.tag()}[${getTag()}] onPeerConnectionError()")
        }
    }
}
