/*
 * Reports how attaching a remote participant to an endpoint turned out. It logs the participant
 * id, endpoint id and result; on true it calls onAttached on the manager's listener, and on false
 * it only logs an error, so the listener hears nothing.
 */
package com.sendbird.calls.internal.room

import com.sendbird.calls.RemoteParticipant
import com.sendbird.calls.internal.room.endpoint.Endpoint
import com.sendbird.calls.internal.util.Logger

internal class FullMeshParticipantManagerOnRemoteParticipantConnectedClosure1x1(
    private val participant: RemoteParticipant,
    private val endpoint: Endpoint,
    private val manager: FullMeshParticipantManager
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        Logger.i("[${FullMeshParticipantManager.TAG}] attach(participantId: ${participant.participantId}, endpointId: ${endpoint.endpointId}). result: $result")
        if (result) {
            manager.listener?.onAttached(participant)
        } else Logger.e("[${FullMeshParticipantManager.TAG}] attach(participantId: ${participant.participantId}, endpointId: ${endpoint.endpointId}) failed.")
    }
}
