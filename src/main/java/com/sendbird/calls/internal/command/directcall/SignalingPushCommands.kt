/*
 * These are the WebRTC negotiation pushes. Offer and answer each bring one SDP string, a candidate
 * push brings one ICE candidate, and a removal push brings a list. Every field defaults to null
 * when absent.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.model.Candidate
import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName

/** The peer's session descriptions (compressed SDP) and ICE candidates. */
internal class OfferPushCommand(@SerializedName("sdp") val sdp: String? = null) : SignalingPushCommand(Constants.TYPE_OFFER)

internal class AnswerPushCommand(@SerializedName("sdp") val sdp: String? = null) : SignalingPushCommand(Constants.TYPE_ANSWER)

internal class CandidatePushCommand(@SerializedName("candidate") val candidate: Candidate? = null) :
    SignalingPushCommand(Constants.TYPE_CANDIDATE)

internal class RemoveCandidatesPushCommand(@SerializedName("candidates") val candidates: List<Candidate>? = null) :
    SignalingPushCommand(Constants.TYPE_REMOVE_CANDIDATE)
