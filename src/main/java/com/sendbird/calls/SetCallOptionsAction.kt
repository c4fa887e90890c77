package com.sendbird.calls

import com.sendbird.calls.internal.pc.PeerConnectionClient

/**
 * Applies the call's options, read at invoke time, to the peer connection client if one exists.
 */
internal class SetCallOptionsAction(
    private val peerConnectionClient: PeerConnectionClient?,
    private val impl: DirectCallImpl
) : () -> Unit by {
    peerConnectionClient?.setCallOptions(impl.callOptions)
}
