/*
 * Base class for signaling requests. It sends every subtype on the SGNL channel and keeps the
 * optional peer connection id.
 */
package com.sendbird.calls.internal.command.directcall

import com.sendbird.calls.internal.command.Constants
import com.sendbird.calls.internal.command.DirectCallRequest

internal abstract class SignalingRequest(type: String, internal val peerConnectionId: String?) : DirectCallRequest(Constants.SGNL, type)
