package com.sendbird.calls.internal.pc

import org.webrtc.MediaConstraints
import org.webrtc.SessionDescription

/** The capture size a call starts with. */
internal val DEFAULT_RESOLUTION: Resolution = Resolution.RESOLUTION_480P

/** WebRTC's field trials for the parameters: FlexFEC when enabled. */
internal fun getFieldTrials(parameters: PeerConnectionParameters): String =
    if (parameters.videoFlexfecEnabled) "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/" else ""

/** The SDP name of the video codec. */
internal fun getSdpVideoCodecName(parameters: PeerConnectionParameters): String = when (parameters.videoCodec) {
    "VP9" -> "VP9"
    "H264 High", "H264 Baseline", "H264" -> "H264"
    else -> "VP8"
}

/**
 * Moves [codec]'s payload types to the front of the audio or video m-line, so that it is the
 * preferred codec. The SDP is unchanged when it has no such m-line or codec.
 */
internal fun preferCodec(sdp: String, codec: String, isAudio: Boolean): String {
    // SDP lines end in CRLF.
    val lines = sdp.split("\r\n").toMutableList()
    // Only the first audio or video m-line is changed.
    val mLineIndex = lines.indexOfFirst { it.startsWith(if (isAudio) "m=audio " else "m=video ") }
    if (mLineIndex < 0) return sdp
    // Matches e.g. "a=rtpmap:96 VP8/90000", giving 96, in any case. Lines of every m-section are
    // searched.
    val rtpmap = Regex("^a=rtpmap:(\\d+) ${Regex.escape(codec)}(/\\d+)+$", RegexOption.IGNORE_CASE)
    val preferred = lines.mapNotNull { rtpmap.find(it)?.groupValues?.get(1) }
    if (preferred.isEmpty()) return sdp
    val parts = lines[mLineIndex].split(" ")
    // An m-line holds media, port and protocol before its payload types.
    if (parts.size <= 3) return sdp
    val payloadTypes = parts.drop(3)
    // "m=video 9 UDP/TLS/RTP/SAVPF 96 97 98" preferring 98 gives "m=video 9 UDP/TLS/RTP/SAVPF 98
    // 96 97".
    lines[mLineIndex] = (parts.take(3) + preferred + payloadTypes.filterNot { it in preferred }).joinToString(" ")
    return lines.joinToString("\r\n")
}

internal fun createSessionDescription(type: SessionDescription.Type, description: String) =
    SessionDescription(type, description)

/** Offer and answer constraints: receive audio and video, and restart ICE when asked. */
internal fun getMediaConstraints(isIceRestart: Boolean) = MediaConstraints().apply {
    mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
    mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"))
    // The ICE restart is requested only for a restart offer.
    if (isIceRestart) mandatory.add(MediaConstraints.KeyValuePair("IceRestart", "true"))
}
