package com.sendbird.calls.internal.pc

import com.sendbird.calls.AudioDevice
import org.webrtc.IceCandidate
import org.webrtc.RtpTransceiver.RtpTransceiverDirection
import org.webrtc.SessionDescription
import org.webrtc.StatsReport

/** Which way an endpoint's media flows; [asString] is its SDP attribute. */
enum class Direction(val asString: String) {
    /**
     * asString values are the SDP direction attributes; NONE is written "inactive".
     */
    SEND_RECV("sendrecv"),
    SEND_ONLY("sendonly"),
    RECV_ONLY("recvonly"),
    NONE("inactive");

    /**
     * NONE neither sends nor receives.
     */
    fun isSendable() = this == SEND_RECV || this == SEND_ONLY

    fun isReceivable() = this == SEND_RECV || this == RECV_ONLY

    /**
     * One-to-one with WebRTC's transceiver directions; NONE maps to INACTIVE.
     */
    fun toRtpTransceiverDirection(): RtpTransceiverDirection = when (this) {
        SEND_RECV -> RtpTransceiverDirection.SEND_RECV
        SEND_ONLY -> RtpTransceiverDirection.SEND_ONLY
        RECV_ONLY -> RtpTransceiverDirection.RECV_ONLY
        NONE -> RtpTransceiverDirection.INACTIVE
    }
}

/** A peer connection client's role while the TURN server is switched. */
internal enum class PeerConnectionClientStatus { ACTIVE, PREPARING, INACTIVE }

/** What a [PeerConnection] reports to its client. */
interface PeerConnectionEvents {
    fun onConnected()
    fun onDisconnected()
    fun onFailed()
    fun onIceCandidate(candidate: IceCandidate)
    fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>)
    fun onIceConnected()
    fun onIceDisconnected()
    fun onIceFailed()
    /**
     * The description may be null.
     */
    fun onLocalDescription(isRestart: Boolean, sdp: SessionDescription?)
    fun onLocalVideoSettingsChanged()
    fun onPeerConnectionAudioError(description: String)
    fun onPeerConnectionClosed()
    fun onPeerConnectionError(description: String)
    fun onPeerConnectionStatsReady(reports: Array<out StatsReport>)
}

/** Hears the audio route change. */
fun interface AudioManagerEvents {
    /**
     * The selected device may be null; the set holds every device offered.
     */
    fun onAudioDeviceChanged(selectedAudioDevice: AudioDevice?, availableAudioDevices: Set<AudioDevice>)
}
