/*
 * Deferred call that sets the view on the endpoint's peer connection client: the local view when
 * isLocal is true, otherwise the remote view. A null view is passed on as it is.
 */
package com.sendbird.calls.internal.room

import com.sendbird.calls.SendBirdVideoView
import com.sendbird.calls.internal.room.endpoint.Endpoint

internal class FullMeshParticipantManagerSetVideoViewClosure(
    private val isLocal: Boolean,
    private val endpoint: Endpoint,
    private val videoView: SendBirdVideoView?
) : () -> Unit {
    override fun invoke() {
        if (isLocal) endpoint.peerConnectionClient.setLocalVideoView(videoView)
        else endpoint.peerConnectionClient.setRemoteVideoView(videoView)
    }
}
