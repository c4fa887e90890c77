/*
 * Takes an endpoint but ignores it, and only logs a warning that this remote participant's stream
 * is reconnecting; it changes no state and calls no listener.
 */
package com.sendbird.calls.internal.room

import com.sendbird.calls.RemoteParticipant
import com.sendbird.calls.internal.room.endpoint.Endpoint
import com.sendbird.calls.internal.util.Logger

internal class FullMeshParticipantManagerOnRemoteParticipantConnectedClosure2(
    private val participant: RemoteParticipant
) : (Endpoint) -> Unit {
    override fun invoke(endpoint: Endpoint) {
        Logger.w("[${FullMeshParticipantManager.TAG}] remote participant[${participant.participantId}]'s stream is reconnecting.")
    }
}
