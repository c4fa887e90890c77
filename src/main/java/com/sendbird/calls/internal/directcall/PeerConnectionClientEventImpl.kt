/*
 * Base for peer connection callbacks that relays locally gathered ICE candidates, candidate
 * removals and SDP to the direct call's signalling requests, each tagged with the id the subclass
 * reports.
 */
package com.sendbird.calls.internal.directcall

import com.sendbird.calls.DirectCallImpl
import com.sendbird.calls.internal.pc.PeerConnectionClientEvent
import com.sendbird.calls.internal.util.Logger
import com.sendbird.calls.internal.util.compress
import com.sendbird.calls.internal.util.toLogFormat
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

internal abstract class PeerConnectionClientEventImpl(
    val directCall: DirectCallImpl
) : PeerConnectionClientEvent() {
    /**
     * Subclasses decide which client this id comes from; it may be null and is passed on as is.
     */
    abstract fun getPeerConnectionId(): String?

    abstract fun getTag(): String

    override fun onIceCandidate(candidate: IceCandidate) {
        Logger.d("${directCall.tag()}[${getTag()}] onIceCandidate(${candidate.toLogFormat()}) ${getPeerConnectionId()}")
        directCall.sendCandidateRequest(candidate, getPeerConnectionId())
    }

    override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) {
        Logger.d("${directCall.tag()}[${getTag()}] onIceCandidatesRemoved(${candidates.size}) ${getPeerConnectionId()}")
        directCall.sendRemoveCandidatesRequest(candidates, getPeerConnectionId())
    }

    override fun onLocalDescription(isInitiator: Boolean, sdp: SessionDescription) {
        Logger.d("${directCall.tag()}[${getTag()}] onLocalDescription() ${getPeerConnectionId()}")
        // Nothing is sent if the description is null or compression yields null or empty; the
        // initiator's description goes out as an offer, the other side's as an answer.
        val description = sdp.description ?: return

        description.compress { compressedSdp ->
            if (compressedSdp.isNullOrEmpty()) {
                return@compress
            }

            if (isInitiator) {
                directCall.sendOfferRequest(compressedSdp, getPeerConnectionId())
            } else {
                directCall.sendAnswerRequest(compressedSdp, getPeerConnectionId())
            }
        }
    }
}
