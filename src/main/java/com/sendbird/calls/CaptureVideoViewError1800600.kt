/*
 * Calls the optional capture handler with a null result and the capture-not-allowed-on-audio-call
 * error.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CaptureVideoViewHandler

internal class CaptureVideoViewError1800600(
    private val handler: CaptureVideoViewHandler?
) : () -> Unit by {
    handler?.onCaptured(null, SendBirdException.getSendBirdException(SendBirdError.ERR_CAPTURE_NOT_ALLOWED_ON_AUDIO_CALL))
}
