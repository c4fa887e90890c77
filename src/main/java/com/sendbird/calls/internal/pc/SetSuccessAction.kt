package com.sendbird.calls.internal.pc

internal class SetSuccessAction(
    private val connection: PeerConnection
) : (() -> Unit) {
    override fun invoke() {
        // Results that arrive after close or an error are ignored.
        if (connection.isClosed || connection.isErrorOccurred) return
        if (connection.isInitiator) {
            // A restart offer is sent with isInitiator true and skips the remote-description
            // check, so candidates are not drained again.
            if (connection.isIceRestarting) {
                connection.isIceRestarting = false
                connection.events.onLocalDescription(true, connection.localSdp)
                return
            }
            // For offering peer connection we first create offer and set
            // local SDP, then after receiving answer set remote SDP.
            if (connection.peerConnection?.remoteDescription == null) {
                // We've just set our local SDP so time to send it.
                connection.events.onLocalDescription(connection.isInitiator, connection.localSdp)
            } else {
                // We've just set remote SDP - drain remote ICE candidates.
                connection.drainCandidates()
            }
        } else {
            // On the answering side a non-null local description means our answer was just set,
            // after the remote offer.
            if (connection.peerConnection?.localDescription != null) {
                // We've just set our local SDP so time to send it, drain
                // remote and send local ICE candidates.
                connection.events.onLocalDescription(connection.isInitiator, connection.localSdp)
                // Candidates are drained only once both descriptions exist.
                connection.drainCandidates()
            } else {
                // We've just set remote description, so local description will be created soon.
            }
        }
    }
}
