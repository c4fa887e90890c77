/*
 * Single entry point that builds a PeerConnectionClient, supplying defaults for video, audio,
 * hardware acceleration, FlexFEC and both-way media so callers pass only what differs.
 */
package com.sendbird.calls.internal.pc

import android.content.Context

import com.sendbird.calls.internal.util.Logger

import org.webrtc.EglBase

internal object PeerConnectionClientFactory {
    /**
     * Locks on the factory object, so concurrent callers create clients one at a time.
     */
    @Synchronized
    internal fun createPeerConnectionClient(
        context: Context,
        isVideoCallEnabled: Boolean = true,
        isAudioEnabled: Boolean = true,
        status: PeerConnectionClientStatus = PeerConnectionClientStatus.ACTIVE,
        peerConnectionId: String? = "",
        base: EglBase? = null,
        isHwAcceleration: Boolean = true,
        isFlexfecEnabled: Boolean = true,
        audioDirection: Direction = Direction.SEND_RECV,
        videoDirection: Direction = Direction.SEND_RECV
    ): PeerConnectionClient {
        Logger.d("[PeerConnectionClientFactory] createPeerConnectionClient()")
        // Arguments are passed by position, so their order must match the client constructor
        // exactly.
        return PeerConnectionClient(context, isVideoCallEnabled, isAudioEnabled, status, peerConnectionId, base, isHwAcceleration, isFlexfecEnabled, audioDirection, videoDirection)
    }
}
