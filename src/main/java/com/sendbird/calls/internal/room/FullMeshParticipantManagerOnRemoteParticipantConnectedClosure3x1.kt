/*
 * Handles the Boolean result of attaching a remote participant to an endpoint. Both outcomes are
 * logged with the participant and endpoint ids; only true reaches the manager's listener through
 * onAttached, and that call is skipped when the listener is null.
 */
package com.sendbird.calls.internal.room

import com.sendbird.calls.RemoteParticipant
import com.sendbird.calls.internal.room.endpoint.Endpoint
import com.sendbird.calls.internal.util.Logger

internal class FullMeshParticipantManagerOnRemoteParticipantConnectedClosure3x1(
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
