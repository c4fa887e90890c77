/*
 * Stops the audio manager of a required, non-null peer connection client when invoked.
 */
package com.sendbird.calls

import com.sendbird.calls.internal.pc.PeerConnectionClient

internal class StopAudioManagerAction(
    private val peerConnectionClient: PeerConnectionClient
) : () -> Unit by {
    peerConnectionClient.stopAudioManager()
}
